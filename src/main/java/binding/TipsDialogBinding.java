/*
 * Holds a tips dialog's message view and its cancel and okay buttons under a FrameLayout root.
 * bind looks the three up, and the fields keep them for the dialog to fill in and wire.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrinix.camera.R;

/** View binding of tips_dialog_layout: the message (content) and the cancel and okay buttons. */
public final class TipsDialogBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final TextView cancelButton;
    /**
     * Holds the view bound from R.id.content, the dialog's message text.
     */
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView confirmButton;

    public TipsDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView cancelButton,
            @NonNull TextView titleText, @NonNull TextView confirmButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.titleText = titleText;
        this.confirmButton = confirmButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TipsDialogBinding bind(@NonNull View rootView) {
        // id holds the id looked up last, so a failed lookup names that one. If cancel is found
        // but content is not, id is R.id.content when the throw runs, and okay is never looked up.
        int id = R.id.cancel;
        TextView cancel = ViewBindings.findChildViewById(rootView, id);
        if (cancel != null) {
            id = R.id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content != null) {
                id = R.id.okay;
                TextView okay = ViewBindings.findChildViewById(rootView, id);
                if (okay != null) {
                    // The cast throws ClassCastException unless the layout's root is a
                    // FrameLayout.
                    return new TipsDialogBinding((FrameLayout) rootView, cancel, content, okay);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
