/*
 * Copies a platform EncoderProfiles into the app's EncoderProfilesInfo, mapping each audio and
 * video profile field by field in the platform's list order. Unlike HdrEncoderProfilesConverter,
 * the last three video fields are constants rather than values read from the profile.
 */
package media.encoder;

import android.media.EncoderProfiles;

import java.util.ArrayList;
import java.util.List;

import profiles.AudioProfileInfo;
import profiles.EncoderProfilesInfo;
import profiles.VideoProfileInfo;

public abstract class EncoderProfilesConverter {

	public static EncoderProfilesInfo fromEncoderProfiles(EncoderProfiles encoderProfiles) {
		int defaultDurationSeconds = encoderProfiles.getDefaultDurationSeconds();
		int recommendedFileFormat = encoderProfiles.getRecommendedFileFormat();
		List<EncoderProfiles.AudioProfile> audioProfiles = encoderProfiles.getAudioProfiles();
		List<AudioProfileInfo> audio = new ArrayList<>();
		// Audio fields are passed straight through, and an empty platform list gives an empty
		// list.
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
			// 位深、色度采样和 HDR 格式使用默认值
			video.add(
					new VideoProfileInfo(
							profile.getCodec(),
							profile.getMediaType(),
							profile.getBitrate(),
							profile.getFrameRate(),
							profile.getWidth(),
							profile.getHeight(),
							profile.getProfile(),
							8,
							0,
							0
					)
			);
		}
		// The default duration and recommended file format are copied unchanged.
		return EncoderProfilesInfo.create(defaultDurationSeconds, recommendedFileFormat, audio, video);
	}
}
