/*
 * Produces one of two values lazily, chosen by kind and computed from payload each time invoke
 * runs. Kind 0 treats payload as a RoliSubscribePopup and returns the plugin environment
 * initialised with its activity. Any other kind treats payload as a TipsDialog and binds its popup
 * view into a TipsDialogBinding.
 */
package com.welrinix.camera.pop;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bramelio.plugin.api.BramelioPlugin;
import com.welrinix.camera.R;

import binding.TipsDialogBinding;
import kotlin.jvm.functions.Function0;

public final class LazyValueSupplier implements Function0<Object> {
    public final int kind;
    public final Object payload;

    public LazyValueSupplier(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                RoliSubscribePopup roliSubscribePopup = (RoliSubscribePopup) this.payload;
                return BramelioPlugin.getInstance().unCkeckEnvironment().init(roliSubscribePopup.activity);
            default:
                TipsDialog tipsDialog = (TipsDialog) this.payload;
                View popupImplView = tipsDialog.getPopupImplView();
                // missingId is advanced before each lookup, so when a lookup returns null it names
                // the view that was not found. The views are required in the order cancel,
                // content, okay.
                int missingId = R.id.cancel;
                TextView cancel = (TextView) ViewBindings.findChildViewById(popupImplView, R.id.cancel);
                if (cancel != null) {
                    missingId = R.id.content;
                    TextView content = (TextView) ViewBindings.findChildViewById(popupImplView, R.id.content);
                    if (content != null) {
                        missingId = R.id.okay;
                        TextView okay = (TextView) ViewBindings.findChildViewById(popupImplView, R.id.okay);
                        if (okay != null) {
                            // The root view must be a FrameLayout, or this cast fails.
                            return new TipsDialogBinding((FrameLayout) popupImplView, cancel, content, okay);
                        }
                    }
                }
                // Any of the three views missing ends the binding here.
                throw new NullPointerException("Missing required view with ID: ".concat(popupImplView.getResources().getResourceName(missingId)));
        }
    }
}
