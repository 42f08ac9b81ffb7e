/*
 * Wraps an inflated processing dialog's root and its one message text view so callers reach them
 * as fields. The constructor stores both views as given, and bind is the only place the text view
 * is looked up.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrinix.camera.R;

/** View binding of dialog_processing: the loading text tv_loading under a ConstraintLayout root. */
public final class ProcessingDialogBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView messageText;

    public ProcessingDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ProcessingDialogBinding bind(@NonNull View rootView) {
        // A missing tv_loading fails here with a NullPointerException naming the resource, not
        // later when the text is set.
        TextView messageText = ViewBindings.findChildViewById(rootView, R.id.tv_loading);
        if (messageText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.tv_loading)));
        }
        // The cast throws ClassCastException unless the root passed in is a ConstraintLayout.
        return new ProcessingDialogBinding((ConstraintLayout) rootView, messageText);
    }
}
