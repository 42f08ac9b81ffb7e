package app.widget;

import com.welrinix.camera.widget.RoliCameraPickerPanelView;

/**
 * One object serves as both the camera item holder and the user effect holder for the panel.
 */
public final class PickerPanelListener implements CameraItemHolder, UserEffectHolder {
    public final RoliCameraPickerPanelView panel;

    public PickerPanelListener(RoliCameraPickerPanelView panel) {
        this.panel = panel;
    }
}
