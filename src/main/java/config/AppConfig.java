package config;

/**
 * The app's flags. {@code enabled} is the user's consent to the privacy agreement: until it is set no
 * request goes out and no SDK starts. The app sets it at start from the stored consent and when the
 * user agrees.
 */
public final class AppConfig {
    public static volatile boolean enabled;

    /** Set in debug builds; analytics report only then. */
    public static boolean isDebug;
}
