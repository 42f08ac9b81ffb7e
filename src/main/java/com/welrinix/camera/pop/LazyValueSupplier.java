package com.welrinix.camera.pop;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.f_2;
import com.bramelio.plugin.api.BramelioPlugin;
import com.welrinix.camera.R;

import binding.TipsDialogBinding;
import errors.ErrorLogger;
import app.util.callback.ActionCallback;

public final class LazyValueSupplier implements ActionCallback {
    public final int kind;
    public final Object payload;

    public LazyValueSupplier(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        // The kind value picks the behavior. With 0 the payload must be a RoliSubscribePopup; any
        // other value needs a TipsDialog.
        switch (this.kind) {
            case 0:
                RoliSubscribePopup roliSubscribePopup = (RoliSubscribePopup) this.payload;
                // The payment plugin is initialized against the subscribe popup's activity.
                return BramelioPlugin.getInstance().unCkeckEnvironment().init(roliSubscribePopup.activity);
            default:
                TipsDialog tipsDialog = (TipsDialog) this.payload;
                int flag = TipsDialog.DEFAULT_FLAG;
                View popupImplView = tipsDialog.getPopupImplView();
                // missingId tracks the first view not yet found, so the log names exactly the view
                // that stopped the binding. The lookup order is cancel, then content, then okay.
                int missingId = R.id.cancel;
                TextView cancel = (TextView) f_2.e(popupImplView, R.id.cancel);
                if (cancel != null) {
                    missingId = R.id.content;
                    TextView content = (TextView) f_2.e(popupImplView, R.id.content);
                    if (content != null) {
                        missingId = R.id.okay;
                        TextView okay = (TextView) f_2.e(popupImplView, R.id.okay);
                        if (okay != null) {
                            return new TipsDialogBinding((FrameLayout) popupImplView, cancel, content, okay);
                        }
                    }
                }
                ErrorLogger.log("Missing required view with ID: ".concat(popupImplView.getResources().getResourceName(missingId)));
                // The caller gets null whenever any of the three views is missing.
                return null;
        }
    }
}
