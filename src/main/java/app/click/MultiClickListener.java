package app.click;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.RoliCameraItem;
import com.welrinix.camera.camera.RoliUserEffectOption;
import com.welrinix.camera.launch.LaunchActivity;
import com.welrinix.camera.util.CacheManager;

import app.camera.CameraStateCollector;
import app.camera.SdkInitializer;

import app.widget.CameraItemHolder;
import app.widget.EffectScrollView;
import app.widget.PickerListener;
import app.widget.PickerPanelListener;
import app.widget.PresetScrollView;
import app.widget.UserEffectHolder;

import config.AppConfig;

/**
 * kind selects the action and the types that view and data must have. A mismatch throws
 * ClassCastException on click.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final Object data;
    public final View view;
    public final int kind;

    public MultiClickListener(View view, int i2, Object obj) {
        this.kind = i2;
        this.view = view;
        this.data = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = this.kind;
        View view2 = this.view;
        Object obj = this.data;
        switch (i2) {
            case 0:
                ImageView agreeBox = (ImageView) view2;
                LaunchActivity launchActivity = (LaunchActivity) obj;
                // Launch continues only once the agreement box is selected; otherwise a toast is
                // shown and nothing else changes.
                if (!agreeBox.isSelected()) {
                    Toast.makeText(launchActivity, "\u8bf7\u5148\u52fe\u9009\u540c\u610f\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56", 0).show();
                } else {
                    // Agreement is persisted and the flags are set before initAll() and
                    // navigateToMain(), so they are in place when those run.
                    launchActivity.getSharedPreferences("roli_launch_privacy", 0).edit().putBoolean("privacy_agreed", true).apply();
                    CacheManager.INSTANCE.cache("global_init", true);
                    SdkInitializer.sdkEnabled = true;
                    AppConfig.enabled = true;
                    SdkInitializer.initAll();
                    launchActivity.navigateToMain();
                }
                break;
            case 1:
                PresetScrollView view3 = (PresetScrollView) view2;
                RoliCameraItem roliCameraItem = (RoliCameraItem) obj;
                CameraItemHolder cameraItemHolder = view3.listener;
                if (cameraItemHolder != null) {
                    PickerPanelListener pickerPanelListener = (PickerPanelListener) cameraItemHolder;
                    PickerListener listener = pickerPanelListener.panel.getListener();
                    if (listener != null) {
                        MainActivity mainActivity = ((CameraStateCollector) listener).activity;
                        // Taps are ignored while a camera is being selected or switched, or while
                        // the picker popup is open.
                        if (!mainActivity.isCameraSelecting && !mainActivity.isCameraSwitching && mainActivity.cameraPickerPopup == null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            // Allows at most one selection per 800 ms of elapsedRealtime. For
                            // example, after a tap at 1000 ms, a tap at 1500 ms is ignored and a
                            // tap at 1800 ms selects again.
                            if (elapsedRealtime - mainActivity.unusedTimestamp >= 800) {
                                mainActivity.unusedTimestamp = elapsedRealtime;
                                // The flag is raised before selectCamera2 so that repeat taps are
                                // blocked during selection.
                                mainActivity.isCameraSelecting = true;
                                mainActivity.selectCamera2(roliCameraItem, false);
                            }
                        }
                    }
                }
                break;
            // Every kind other than 0 and 1 expects an EffectScrollView with a
            // RoliUserEffectOption.
            default:
                EffectScrollView view4 = (EffectScrollView) view2;
                RoliUserEffectOption roliUserEffectOption = (RoliUserEffectOption) obj;
                UserEffectHolder userEffectHolder = view4.listener;
                if (userEffectHolder != null) {
                    PickerPanelListener pickerPanelListener2 = (PickerPanelListener) userEffectHolder;
                    PickerListener listener2 = pickerPanelListener2.panel.getListener();
                    if (listener2 != null) {
                        MainActivity mainActivity2 = ((CameraStateCollector) listener2).activity;
                        mainActivity2.getViewModel().selectUserEffect(roliUserEffectOption);
                    }
                }
                break;
        }
    }
}
