/*
 * Holds the account login popup's views: the root FrameLayout, the loginCard inside it, the
 * account and password inputs, the password visibility toggle, the agreement checkbox with its
 * text, and the login and close buttons. Like the login sheet's binding it has no bind method, so
 * the caller resolves the views and passes them in.
 */
package binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** View binding of popup_roli_account_login, the account and password login popup. */
public final class PopupBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final EditText accountInput;
    @NonNull
    public final CheckBox agreementCheck;
    @NonNull
    public final TextView agreementText;
    @NonNull
    public final TextView loginButton;
    /**
     * The card is a view of its own inside the root, so a tap on the card and a tap on the area
     * around it can go to different listeners.
     */
    @NonNull
    public final LinearLayout loginCard;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final EditText passwordInput;
    @NonNull
    public final ImageButton passwordVisibleButton;

    /**
     * Each argument is stored as given; nothing checks that the views belong to one layout.
     */
    public PopupBinding(@NonNull FrameLayout rootView, @NonNull EditText accountInput,
            @NonNull CheckBox agreementCheck, @NonNull TextView agreementText,
            @NonNull TextView loginButton, @NonNull LinearLayout loginCard,
            @NonNull ImageButton closeButton, @NonNull EditText passwordInput,
            @NonNull ImageButton passwordVisibleButton) {
        this.rootView = rootView;
        this.accountInput = accountInput;
        this.agreementCheck = agreementCheck;
        this.agreementText = agreementText;
        this.loginButton = loginButton;
        this.loginCard = loginCard;
        this.closeButton = closeButton;
        this.passwordInput = passwordInput;
        this.passwordVisibleButton = passwordVisibleButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
