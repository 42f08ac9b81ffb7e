package app.widget;

/**
 * The temperature panel's listener; its controls reach the view model through it.
 */
public interface TemperatureListener {
}
