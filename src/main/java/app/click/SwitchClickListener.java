/*
 * Click listener that picks an action from kind and applies it to one stored view or activity.
 * Kind 0 flips an image view's selected state, which MultiClickListener kind 0 reads as agreement.
 * Kinds 1 and 2 finish the launch or web activity. Any other kind asks the picker panel's listener
 * to go back to capture. The stored object is cast per kind, so it must match.
 */
package app.click;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.welrinix.camera.launch.LaunchActivity;
import com.welrinix.camera.web.WebViewActivity;
import com.welrinix.camera.widget.RoliCameraPickerPanelView;

import app.widget.PickerListener;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Typed as KeyEvent.Callback because both View and Activity implement it, so one field holds
     * either.
     */
    public final KeyEvent.Callback view;
    public final int kind;

    public SwitchClickListener(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.view = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        KeyEvent.Callback callback = this.view;
        switch (this.kind) {
            case 0:
                ImageView imageView = (ImageView) callback;
                imageView.setSelected(!imageView.isSelected());
                break;
            case 1:
                ((LaunchActivity) callback).finish();
                break;
            case 2:
                ((WebViewActivity) callback).finish();
                break;
            // Any kind other than 0 to 2 expects a RoliCameraPickerPanelView.
            default:
                RoliCameraPickerPanelView roliCameraPickerPanelView = (RoliCameraPickerPanelView) callback;
                // If the panel has no listener, the back click is ignored.
                PickerListener pickerListener = roliCameraPickerPanelView.getListener();
                // The panel's listener leaves the picker (CameraStateCollector.onBackToCaptureClick).
                if (pickerListener != null) {
                    pickerListener.onBackToCaptureClick();
                }
                break;
        }
    }
}
