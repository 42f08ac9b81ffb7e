package app.camera;

// Maps AdjustMode ordinals to the case labels used when switching on the mode.
public abstract class ModeSwitchMap {
    public static final int[] ADJUST_MODE_CASES;

    static {
        // Ordinal 0 maps to case 1 and ordinal 1 to case 2; any other slots stay 0.
        int[] cases = new int[ManualAdjustment.values().length];
        try {
            cases[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        ADJUST_MODE_CASES = cases;
    }
}
