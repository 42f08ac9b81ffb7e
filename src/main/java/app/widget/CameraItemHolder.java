package app.widget;

import com.welrinix.camera.camera.RoliCameraItem;

/**
 * Told when a camera of the preset row is tapped.
 */
public interface CameraItemHolder {
    void onCameraClick(RoliCameraItem item);
}
