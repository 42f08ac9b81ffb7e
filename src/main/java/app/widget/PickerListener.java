package app.widget;

/**
 * The picker panel's listener; the back-to-capture button reports here.
 */
public interface PickerListener {
    void onBackToCaptureClick();
}
