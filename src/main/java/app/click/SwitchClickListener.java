package app.click;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.launch.LaunchActivity;
import com.welrinix.camera.web.WebViewActivity;
import com.welrinix.camera.widget.RoliCameraPickerPanelView;

import app.camera.CameraStateCollector;

import app.widget.PickerListener;

import ui.binding.CameraFragmentBinding;

/**
 * kind selects the action and fixes the type the view must have. A mismatch throws
 * ClassCastException on click.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final KeyEvent.Callback view;
    public final int kind;

    public SwitchClickListener(KeyEvent.Callback callback, int i2) {
        this.kind = i2;
        this.view = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = this.kind;
        KeyEvent.Callback callback = this.view;
        switch (i2) {
            case 0:
                ImageView imageView = (ImageView) callback;
                // Flips the selection state of the image.
                imageView.setSelected(!imageView.isSelected());
                break;
            case 1:
                ((LaunchActivity) callback).finish();
                break;
            case 2:
                ((WebViewActivity) callback).finish();
                break;
            // Any kind other than 0 to 2 expects a RoliCameraPickerPanelView. Its listener, if
            // set, must be a CameraStateCollector.
            default:
                RoliCameraPickerPanelView roliCameraPickerPanelView = (RoliCameraPickerPanelView) callback;
                PickerListener pickerListener = roliCameraPickerPanelView.listener;
                if (pickerListener != null) {
                    MainActivity mainActivity = ((CameraStateCollector) pickerListener).activity;
                    // This only acts when leaving the loading state: the picker panel becomes GONE
                    // (8) and the extra and controls layouts become VISIBLE (0).
                    if (mainActivity.isLoadingState) {
                        mainActivity.isLoadingState = false;
                        ((CameraFragmentBinding) mainActivity.getBinding()).pickerPanel.setVisibility(8);
                        ((CameraFragmentBinding) mainActivity.getBinding()).extraLayout.setVisibility(0);
                        ((CameraFragmentBinding) mainActivity.getBinding()).controlsLayout.setVisibility(0);
                    }
                }
                break;
        }
    }
}
