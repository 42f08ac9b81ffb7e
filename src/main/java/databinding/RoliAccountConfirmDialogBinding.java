/*
 * Binds a dialog view inflated elsewhere instead of inflating its own. bind looks up the three
 * TextViews in turn, and the constructor only stores what it is given.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrinix.camera.R;

/** View binding of roli_account_confirm_dialog: the message (contentText) and its two buttons. */
public final class RoliAccountConfirmDialogBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final TextView confirmButton;
    @NonNull
    public final TextView messageText;

    public RoliAccountConfirmDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView cancelButton,
            @NonNull TextView confirmButton, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static RoliAccountConfirmDialogBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when the nested checks fall through to the throw
        // it holds the first id not found. With cancelButton found and confirmButton missing, the
        // message names confirmButton and contentText is never searched.
        int id = R.id.cancelButton;
        TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
        if (cancelButton != null) {
            id = R.id.confirmButton;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton != null) {
                id = R.id.contentText;
                TextView contentText = ViewBindings.findChildViewById(rootView, id);
                if (contentText != null) {
                    // rootView is cast only after all three lookups succeed, so a root of another
                    // class gives a ClassCastException here rather than a missing-view error.
                    return new RoliAccountConfirmDialogBinding((FrameLayout) rootView, cancelButton,
                            confirmButton, contentText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
