/*
 * Holds the login sheet's root layout and its five controls: the close button, the main login
 * button, the agreement checkbox with its text, and the entry to account login. The class has no
 * bind or inflate method, so whoever inflates the layout finds these views and passes them to the
 * constructor.
 */
package binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** View binding of dialog_roli_wechat_login, the WeChat login sheet. */
public final class DialogRoliWechatLoginBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView accountLoginEntry;
    @NonNull
    public final CheckBox loginAgreementCheck;
    @NonNull
    public final TextView loginAgreementText;
    @NonNull
    public final ImageButton loginCloseButton;
    @NonNull
    public final LinearLayout wechatLoginButton;

    /**
     * Nothing is looked up or checked here; each argument is stored as given.
     */
    public DialogRoliWechatLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView accountLoginEntry,
            @NonNull CheckBox loginAgreementCheck, @NonNull TextView loginAgreementText,
            @NonNull ImageButton loginCloseButton, @NonNull LinearLayout wechatLoginButton) {
        this.rootView = rootView;
        this.accountLoginEntry = accountLoginEntry;
        this.loginAgreementCheck = loginAgreementCheck;
        this.loginAgreementText = loginAgreementText;
        this.loginCloseButton = loginCloseButton;
        this.wechatLoginButton = wechatLoginButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
