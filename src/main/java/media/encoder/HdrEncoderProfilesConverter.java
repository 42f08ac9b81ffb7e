/*
 * Copies a platform EncoderProfiles into EncoderProfilesInfo the way EncoderProfilesConverter
 * does, except that each video profile also carries the bit depth, chroma subsampling and HDR
 * format read from the platform profile instead of fixed values. Audio profiles, the default
 * duration and the recommended file format are copied unchanged, keeping list order.
 */
package media.encoder;

import android.media.EncoderProfiles;

import java.util.ArrayList;
import java.util.List;

import profiles.AudioProfileInfo;
import profiles.EncoderProfilesInfo;
import profiles.VideoProfileInfo;

public abstract class HdrEncoderProfilesConverter {

	public static EncoderProfilesInfo fromEncoderProfilesHdr(EncoderProfiles encoderProfiles) {
		int defaultDurationSeconds = encoderProfiles.getDefaultDurationSeconds();
		int recommendedFileFormat = encoderProfiles.getRecommendedFileFormat();
		List<EncoderProfiles.AudioProfile> audioProfiles = encoderProfiles.getAudioProfiles();
		List<AudioProfileInfo> audio = new ArrayList<>();
		for (EncoderProfiles.AudioProfile profile : audioProfiles) {
			audio.add(
					new AudioProfileInfo(
							profile.getCodec(),
							profile.getMediaType(),
							profile.getBitrate(),
							profile.getSampleRate(),
							profile.getChannels(),
							profile.getProfile()
					)
			);
		}
		List<EncoderProfiles.VideoProfile> videoProfiles = encoderProfiles.getVideoProfiles();
		List<VideoProfileInfo> video = new ArrayList<>();
		for (EncoderProfiles.VideoProfile profile : videoProfiles) {
			// The three trailing getters are the only difference from the non-HDR converter; all
			// other video fields are passed in the same order.
			video.add(
					new VideoProfileInfo(
							profile.getCodec(),
							profile.getMediaType(),
							profile.getBitrate(),
							profile.getFrameRate(),
							profile.getWidth(),
							profile.getHeight(),
							profile.getProfile(),
							profile.getBitDepth(),
							profile.getChromaSubsampling(),
							profile.getHdrFormat()
					)
			);
		}
		return EncoderProfilesInfo.create(defaultDurationSeconds, recommendedFileFormat, audio, video);
	}
}
