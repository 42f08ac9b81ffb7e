/*
 * Builds a mutable set of camera options for one use-case mode and turns it into a typed
 * configuration. Each constructor records the mode and first checks any target class already
 * stored against that mode's use case. It then writes that class and adds a unique target name
 * when none is present. Mode 5 also requires a video output option up front, which the VideoOutput
 * constructor adds before delegating. After construction, setOption can add camera request
 * options, and createCaptureConfig wraps a snapshot of the options in the config type for the
 * mode.
 */
package app.capture;

import android.hardware.camera2.CaptureRequest;

import app.CaptureNode;
import camera.ConfigurableBuilder;
import camera.PreviewUseCase;
import camera.StillImageUseCase;
import camera.VideoFrameRetriever;
import cameraimpl.CameraOptions;
import cameraimpl.ConfigOption;
import cameraimpl.MutableOptions;
import cameraimpl.OptionsSnapshot;
import cameraimpl.OutputKeys;
import cameraimpl.PreviewConfig;
import cameraimpl.StillImageConfig;
import cameraimpl.TargetConfig;
import errors.ErrorLogger;
import interop.RequestKeys;
import options.TargetKeys;
import recorder.VideoOutput;
import recorder.VideoUseCase;
import sharing.SharedStreamConfig;
import sharing.SharedStreamUseCase;
import videoconfig.VideoOutputConfig;

import java.util.UUID;

public final class CameraConfigBuilder implements ConfigurableBuilder {
    // Selects the target use case the options are prepared for.
    public int mode;
    /**
     * The options being built. In the constructor that takes MutableOptions this is the caller's
     * own instance, so every insert made here is visible through the caller's reference too.
     */
    public final MutableOptions config;

    /**
     * Starts from new options. Mode 1 targets VideoFrameRetriever, 2 StillImageUseCase and 3
     * PreviewUseCase. Any other value, such as the 0 used by createWithCallback, leaves the
     * options empty with no target class or name.
     */
    public CameraConfigBuilder(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                this.config = MutableOptions.create();
                ConfigOption targetClassOption = TargetKeys.TARGET_CLASS;
                Object name = null;
                Class cls = null;
                // An IllegalArgumentException from the lookup is swallowed and leaves cls null.
                // The check below therefore rejects only a class that is present and different.
                try {
                    cls = (Class) this.config.retrieveOption(targetClassOption);
                } catch (IllegalArgumentException unused) {
                }
                // A mismatched class is logged with this builder and the class, and construction
                // ends with a thrown exception, so one option set never carries two target
                // classes.
                if (cls != null && !cls.equals(VideoFrameRetriever.class)) {
                    ErrorLogger.logError("Invalid target class configuration for ", this, ": ", cls);
                    throw null;
                }
                // Written even when the stored class already matched, so the class is present from
                // here on in every non-throwing path.
                this.config.insertOption(targetClassOption, VideoFrameRetriever.class);
                ConfigOption targetNameOption = TargetKeys.TARGET_NAME;
                try {
                    name = this.config.retrieveOption(targetNameOption);
                } catch (IllegalArgumentException unused) {
                }
                // A caller-supplied name is kept. A generated one is the canonical class name, a
                // dash and a random UUID, so names from separate builders differ.
                if (name == null) {
                    this.config.insertOption(targetNameOption, VideoFrameRetriever.class.getCanonicalName() + "-" + UUID.randomUUID());
                }
                return;
            }
            // Same steps as mode 1 with StillImageUseCase as the required class.
            case 2: {
                MutableOptions options = MutableOptions.create();
                this.config = options;
                ConfigOption targetClassOption = TargetKeys.TARGET_CLASS;
                Class cls = null;
                try {
                    cls = (Class) options.retrieveOption(targetClassOption);
                } catch (IllegalArgumentException unused) {
                }
                if (cls != null && !cls.equals(StillImageUseCase.class)) {
                    ErrorLogger.logError("Invalid target class configuration for ", this, ": ", cls);
                    throw null;
                }
                // Alias of the same options object, so inserts through either name land in one
                // place.
                MutableOptions targetOptions = this.config;
                targetOptions.insertOption(targetClassOption, StillImageUseCase.class);
                ConfigOption targetNameOption = TargetKeys.TARGET_NAME;
                Object name = null;
                try {
                    name = targetOptions.retrieveOption(targetNameOption);
                } catch (IllegalArgumentException unused) {
                }
                if (name == null) {
                    this.config.insertOption(targetNameOption, StillImageUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                }
                return;
            }
            // Same steps again with PreviewUseCase, followed by one extra option.
            case 3: {
                MutableOptions options = MutableOptions.create();
                this.config = options;
                ConfigOption targetClassOption = TargetKeys.TARGET_CLASS;
                Class cls = null;
                try {
                    cls = (Class) options.retrieveOption(targetClassOption);
                } catch (IllegalArgumentException unused) {
                }
                if (cls != null && !cls.equals(PreviewUseCase.class)) {
                    ErrorLogger.logError("Invalid target class configuration for ", this, ": ", cls);
                    throw null;
                }
                MutableOptions targetOptions = this.config;
                targetOptions.insertOption(targetClassOption, PreviewUseCase.class);
                ConfigOption targetNameOption = TargetKeys.TARGET_NAME;
                Object name = null;
                try {
                    name = targetOptions.retrieveOption(targetNameOption);
                } catch (IllegalArgumentException unused) {
                }
                if (name == null) {
                    this.config.insertOption(targetNameOption, PreviewUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                }
                // Preview mode also stores output target type 2. It is written after the name, so
                // it is set whether or not a name existed.
                options.insertOption(OutputKeys.TARGET_TYPE, 2);
                return;
            }
            default:
                // No class or name is written, and getMutableConfig rejects this builder later
                // because modes 0 and 1 are not in its list.
                this.config = MutableOptions.create();
                return;
        }
    }

    /**
     * The mode is fixed at 5, and the options are created here rather than taken from the caller.
     */
    public CameraConfigBuilder(VideoOutput videoOutput) {
        this(withVideoOutput(videoOutput), 5);
    }

    // Prepares the options with the video output so the mode 5 checks can see it.
    private static MutableOptions withVideoOutput(VideoOutput videoOutput) {
        MutableOptions options = MutableOptions.create();
        options.insertOption(VideoOutputConfig.VIDEO_OUTPUT, videoOutput);
        return options;
    }

    /**
     * Adopts the caller's options as they are, so a target class or name set earlier by the caller
     * is what the checks see. Mode 3 is preview, 4 shared stream and 5 video, and every other
     * value, including 1 and 2, is still image.
     */
    public CameraConfigBuilder(MutableOptions options, int mode) {
        this.mode = mode;
        switch (mode) {
            case 3: {
                this.config = options;
                ConfigOption targetClassOption = TargetKeys.TARGET_CLASS;
                Class cls = null;
                try {
                    cls = (Class) options.retrieveOption(targetClassOption);
                } catch (IllegalArgumentException unused) {
                }
                if (cls != null && !cls.equals(PreviewUseCase.class)) {
                    ErrorLogger.logError("Invalid target class configuration for ", this, ": ", cls);
                    throw null;
                }
                MutableOptions targetOptions = this.config;
                targetOptions.insertOption(targetClassOption, PreviewUseCase.class);
                ConfigOption targetNameOption = TargetKeys.TARGET_NAME;
                Object name = null;
                try {
                    name = targetOptions.retrieveOption(targetNameOption);
                } catch (IllegalArgumentException unused) {
                }
                if (name == null) {
                    this.config.insertOption(targetNameOption, PreviewUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                }
                // Same output target type as mode 3 in the other constructor, written last.
                options.insertOption(OutputKeys.TARGET_TYPE, 2);
                return;
            }
            // Shared-stream mode: same class check, class write and name fill as the other modes,
            // with SharedStreamUseCase.
            case 4: {
                this.config = options;
                ConfigOption targetClassOption = TargetKeys.TARGET_CLASS;
                Class cls = null;
                try {
                    cls = (Class) options.retrieveOption(targetClassOption);
                } catch (IllegalArgumentException unused) {
                }
                if (cls != null && !cls.equals(SharedStreamUseCase.class)) {
                    ErrorLogger.logError("Invalid target class configuration for ", this, ": ", cls);
                    throw null;
                }
                MutableOptions targetOptions = this.config;
                targetOptions.insertOption(targetClassOption, SharedStreamUseCase.class);
                ConfigOption targetNameOption = TargetKeys.TARGET_NAME;
                Object name = null;
                try {
                    name = targetOptions.retrieveOption(targetNameOption);
                } catch (IllegalArgumentException unused) {
                }
                if (name == null) {
                    targetOptions.insertOption(targetNameOption, SharedStreamUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                    return;
                }
                return;
            }
            case 5: {
                this.config = options;
                ConfigOption videoOutputOption = VideoOutputConfig.VIDEO_OUTPUT;
                // Presence is checked directly on the backing map, so only the key matters.
                // Without it construction fails before any target class is written.
                if (!options.options.containsKey(videoOutputOption)) {
                    CaptureNode.throwIllegalArgument("VideoOutput is required");
                    throw null;
                }
                ConfigOption targetClassOption = TargetKeys.TARGET_CLASS;
                Class cls = null;
                try {
                    cls = (Class) options.retrieveOption(targetClassOption);
                } catch (IllegalArgumentException unused) {
                }
                // Checked after the video output, so a missing output is reported even when the
                // class is also wrong.
                if (cls != null && !cls.equals(VideoUseCase.class)) {
                    ErrorLogger.logError("Invalid target class configuration for ", this, ": ", cls);
                    throw null;
                }
                MutableOptions targetOptions = this.config;
                targetOptions.insertOption(targetClassOption, VideoUseCase.class);
                ConfigOption targetNameOption = TargetKeys.TARGET_NAME;
                Object name = null;
                try {
                    name = targetOptions.retrieveOption(targetNameOption);
                } catch (IllegalArgumentException unused) {
                }
                if (name == null) {
                    targetOptions.insertOption(targetNameOption, VideoUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                    return;
                }
                return;
            }
            // Any unlisted mode, for example 0, is treated as still image here, unlike the other
            // constructor where it leaves the options empty.
            default: {
                this.config = options;
                ConfigOption targetClassOption = TargetKeys.TARGET_CLASS;
                Class cls = null;
                try {
                    cls = (Class) options.retrieveOption(targetClassOption);
                } catch (IllegalArgumentException unused) {
                }
                if (cls != null && !cls.equals(StillImageUseCase.class)) {
                    ErrorLogger.logError("Invalid target class configuration for ", this, ": ", cls);
                    throw null;
                }
                MutableOptions targetOptions = this.config;
                targetOptions.insertOption(targetClassOption, StillImageUseCase.class);
                ConfigOption targetNameOption = TargetKeys.TARGET_NAME;
                Object name = null;
                try {
                    name = targetOptions.retrieveOption(targetNameOption);
                } catch (IllegalArgumentException unused) {
                }
                if (name == null) {
                    this.config.insertOption(targetNameOption, StillImageUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                    return;
                }
                return;
            }
        }
    }

    /**
     * Creates an empty mode-0 builder, then has the source options visit each entry with a kind-0
     * DelegatingAction holding the builder and the source. The builder is returned after
     * forEachOption finishes.
     */
    public static CameraConfigBuilder createWithCallback(CameraOptions callback) {
        CameraConfigBuilder builder = new CameraConfigBuilder(0);
        callback.forEachOption(new DelegatingAction(0, builder, callback));
        return builder;
    }

    @Override
    public MutableOptions getMutableConfig() {
        // Only modes 2 to 5 expose their options. Modes 0 and 1 and any other value end with a
        // thrown exception, so builders from createWithCallback or mode 1 cannot use this.
        switch (this.mode) {
            case 2:
            case 3:
            case 4:
            case 5:
                return this.config;
            default:
                throw null;
        }
    }

    /**
     * Modes 2, 3 and 4 map to their own config types. Every other mode, including 1 and 5, yields
     * a VideoOutputConfig over OptionsSnapshot.of(config).
     */
    public TargetConfig createCaptureConfig() {
        switch (this.mode) {
            case 2:
                return new StillImageConfig(OptionsSnapshot.of(this.config));
            case 3:
                return new PreviewConfig(OptionsSnapshot.of(this.config));
            case 4:
                return new SharedStreamConfig(OptionsSnapshot.of(this.config));
            default:
                return new VideoOutputConfig(OptionsSnapshot.of(this.config));
        }
    }

    public void setOption(CaptureRequest.Key key, Object value) {
        // A camera2 request key is converted to this builder's option key type, so request
        // settings are stored in the same options as the target class and name.
        ConfigOption convertKey = RequestKeys.convertKey(key);
        this.config.insertOption(convertKey, value);
    }
}
