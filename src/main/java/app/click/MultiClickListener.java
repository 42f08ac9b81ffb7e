/*
 * Click listener whose behaviour is chosen by kind, with the stored view and data cast to match.
 * Kind 0 guards the launch screen. If the agreement box is not selected, it shows a short toast.
 * If it is selected, it records consent in preferences and the cache, turns on the SDK and config
 * flags, initializes, and moves to the main screen. Kind 1 passes a camera item to the preset
 * scroll view's holder. Every other kind passes an effect option to the effect scroll view's
 * holder.
 */
package app.click;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrinix.camera.camera.RoliCameraItem;
import com.welrinix.camera.camera.RoliUserEffectOption;
import com.welrinix.camera.launch.LaunchActivity;
import com.welrinix.camera.util.CacheManager;

import app.camera.SdkInitializer;

import app.widget.CameraItemHolder;
import app.widget.EffectScrollView;
import app.widget.PresetScrollView;
import app.widget.UserEffectHolder;

import config.AppConfig;

public final class MultiClickListener implements View.OnClickListener {
    public final Object data;
    public final View view;
    /**
     * Picks the branch in onClick; view and data must have the types that branch casts to, or a
     * ClassCastException is thrown.
     */
    public final int kind;

    public MultiClickListener(View view, int kind, Object data) {
        this.kind = kind;
        this.view = view;
        this.data = data;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ImageView agreeBox = (ImageView) this.view;
                LaunchActivity launchActivity = (LaunchActivity) this.data;
                // The box's selected state stands for agreement; SwitchClickListener kind 0 flips
                // it on each tap.
                if (!agreeBox.isSelected()) {
                    Toast.makeText(launchActivity, "\u8bf7\u5148\u52fe\u9009\u540c\u610f\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56", Toast.LENGTH_SHORT).show();
                } else {
                    // Agreement is persisted and the flags are set before initAll() and
                    // navigateToMain(), so they are in place when those run.
                    launchActivity.getSharedPreferences("roli_launch_privacy", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).apply();
                    CacheManager.INSTANCE.cache("global_init", true);
                    SdkInitializer.sdkEnabled = true;
                    AppConfig.enabled = true;
                    SdkInitializer.initAll();
                    launchActivity.navigateToMain();
                }
                break;
            case 1:
                PresetScrollView presetScrollView = (PresetScrollView) this.view;
                RoliCameraItem roliCameraItem = (RoliCameraItem) this.data;
                CameraItemHolder cameraItemHolder = presetScrollView.listener;
                // The panel's holder does the selection (PickerPanelListener.onCameraClick).
                if (cameraItemHolder != null) {
                    cameraItemHolder.onCameraClick(roliCameraItem);
                }
                break;
            // Any kind other than 0 and 1 ends up here, so an unexpected kind fails at the cast
            // below.
            default:
                EffectScrollView effectScrollView = (EffectScrollView) this.view;
                RoliUserEffectOption roliUserEffectOption = (RoliUserEffectOption) this.data;
                UserEffectHolder userEffectHolder = effectScrollView.listener;
                // With no holder attached, the click does nothing.
                if (userEffectHolder != null) {
                    userEffectHolder.onEffectClick(roliUserEffectOption);
                }
                break;
        }
    }
}
