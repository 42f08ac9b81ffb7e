/*
 * Handles clicks on the user info screen, with the type fixed at construction choosing the action.
 * It can close the screen, copy the user's union ID to the clipboard, or launch a coroutine in the
 * activity's lifecycle scope. Types 2 and above start the same coroutine class, passing 1 for type
 * 2 and 0 for any higher type.
 */
package app.settings.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.welrinix.camera.R;
import com.welrinix.camera.settings.RoliUserInfoActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.common.ToastHelper;

public final class UserInfoClickListener implements View.OnClickListener {
    public final int type;
    public final RoliUserInfoActivity activity;

    public UserInfoClickListener(RoliUserInfoActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (type) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                RoliUserInfoActivity userInfoActivity = this.activity;
                String unionId = RoliUserInfoActivity.resolveUnionId();
                // An empty ID copies nothing and shows no toast.
                if (!unionId.isEmpty()) {
                    // The "clipboard" name is the platform's clipboard service, so the cast to
                    // ClipboardManager holds; the user_info_id string becomes the clip's label.
                    Object systemService = userInfoActivity.getSystemService("clipboard");
                    ClipboardManager clipboard = (ClipboardManager)systemService;
                    String label = userInfoActivity.getString(R.string.user_info_id);
                    ClipData clip = ClipData.newPlainText(label, unionId);
                    clipboard.setPrimaryClip(clip);
                    String copiedText = userInfoActivity.getString(R.string.user_info_id_copied);
                    ToastHelper.showBottomToast(copiedText);
                }
                break;
            case 2:
                // Because it runs in the lifecycle scope, the coroutine is cancelled when the
                // activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UserInfoCoroutine(this.activity, 1));
                break;
            default:
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UserInfoCoroutine(this.activity, 0));
        }

    }
}
