package app.camera;

/** Manual tone adjustment kind. */
public enum ManualAdjustment {
    /** Represents exposure adjustment. */
    EXPOSURE,
    /** Represents temperature adjustment. */
    TEMPERATURE
}
