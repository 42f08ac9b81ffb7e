/*
 * Holds the views of the user info screen: a close button, three rows and the text showing the
 * user id. inflate builds the layout with no parent, checks each id through
 * ActivityRoliSettingsBinding.require and passes the views to the constructor in field order. A
 * missing or mistyped view therefore fails at inflate time, not at first use.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

import com.welrinix.camera.R;

/**
 * View binding of activity_roli_user_info, rooted at a FrameLayout. All fields are final and set
 * once.
 */
public final class ActivityRoliUserInfoBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final LinearLayout destroyAccountRow;

    @NonNull
    public final LinearLayout logoutRow;

    @NonNull
    public final LinearLayout userIdRow;

    @NonNull
    public final TextView userIdText;

    /**
     * destroyAccountRow, logoutRow and userIdRow are all LinearLayouts, so swapping their arguments
     * compiles but binds the wrong row.
     */
    public ActivityRoliUserInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageButton closeButton,
            @NonNull LinearLayout destroyAccountRow, @NonNull LinearLayout logoutRow,
            @NonNull LinearLayout userIdRow, @NonNull TextView userIdText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.destroyAccountRow = destroyAccountRow;
        this.logoutRow = logoutRow;
        this.userIdRow = userIdRow;
        this.userIdText = userIdText;
    }

    /**
     * The return type is declared as View here, so callers that need FrameLayout members must use
     * the rootView field.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRoliUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_roli_user_info, null, false);
        // The FrameLayout cast and each require type come from the constructor signature.
        // Arguments are evaluated left to right, so the first missing id in this list is the one
        // named in the exception.
        return new ActivityRoliUserInfoBinding((FrameLayout) root,
                ActivityRoliSettingsBinding.require(root, R.id.closeButton),
                ActivityRoliSettingsBinding.require(root, R.id.destroyAccountRow),
                ActivityRoliSettingsBinding.require(root, R.id.logoutRow),
                ActivityRoliSettingsBinding.require(root, R.id.userIdRow),
                ActivityRoliSettingsBinding.require(root, R.id.userIdText));
    }
}
