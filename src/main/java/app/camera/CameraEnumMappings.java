/*
 * Builds, once at class load, three int arrays indexed by enum ordinal. Each array gives every
 * listed constant a fixed case number starting at 1, so switch code can map constants to stable
 * numbers.
 */
package app.camera;

import com.welrinix.camera.camera.RoliCameraSelectStatus;
import com.welrinix.camera.camera.RoliTimerMode;
import com.welrinix.camera.camera.RoliTimestampTimeSource;

/** Ordinal lookup tables for switches over camera select status, timer mode and timestamp
 *  time source. */
public abstract class CameraEnumMappings {
    public static final int[] $SwitchMap$com$roli$camera$camera$RoliCameraSelectStatus;
    public static final int[] $SwitchMap$com$roli$camera$camera$RoliTimerMode;
    public static final int[] $SwitchMap$com$roli$camera$camera$RoliTimestampTimeSource;

    static {
        // Each entry is set inside its own try, so a constant missing from the loaded enum throws
        // NoSuchFieldError only for that entry, which is skipped. Its slot, and the slot of any
        // unlisted constant, keeps the default 0.
        int[] selectStatusMap = new int[RoliCameraSelectStatus.values().length];
        try {
            // Example: if TRIAL_EXHAUSTED had ordinal 2, selectStatusMap[2] would hold 1, and
            // NEED_TRIAL_CONFIRM's and STARTED's slots would hold 2 and 3.
            selectStatusMap[RoliCameraSelectStatus.TRIAL_EXHAUSTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            selectStatusMap[RoliCameraSelectStatus.NEED_TRIAL_CONFIRM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            selectStatusMap[RoliCameraSelectStatus.STARTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$roli$camera$camera$RoliCameraSelectStatus = selectStatusMap;
        // The timer modes use the same scheme, numbered 1 to 4 from OFF to SEC_10.
        int[] timerModeMap = new int[RoliTimerMode.values().length];
        try {
            timerModeMap[RoliTimerMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            timerModeMap[RoliTimerMode.SEC_3.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            timerModeMap[RoliTimerMode.SEC_5.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            timerModeMap[RoliTimerMode.SEC_10.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$roli$camera$camera$RoliTimerMode = timerModeMap;
        int[] timeSourceMap = new int[RoliTimestampTimeSource.values().length];
        try {
            timeSourceMap[RoliTimestampTimeSource.CREATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            timeSourceMap[RoliTimestampTimeSource.CURRENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$roli$camera$camera$RoliTimestampTimeSource = timeSourceMap;
    }
}
