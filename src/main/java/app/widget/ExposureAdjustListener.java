package app.widget;

/**
 * The exposure panel's listener; its controls reach the view model through it.
 */
public interface ExposureAdjustListener {
}
