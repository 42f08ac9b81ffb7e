/*
 * Login sheet built on BasePopup. createContentView inflates its layout, looks up five required
 * child views in a fixed order, and throws with the name of the first one missing. It wires close
 * to the animated dismiss, the account entry to onAccountLogin and the main button to a click
 * action holding the binding. It also turns two marked phrases in the agreement text into spans.
 * Both callbacks are fixed at construction and receive the dialog itself.
 */
package com.welrinix.camera.pop;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.BaseActivity;
import binding.DialogRoliWechatLoginBinding;
import com.welrinix.camera.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WechatLoginDialog extends BasePopup {
    public final Function1<? super WechatLoginDialog, Unit> onWechatLogin;
    public final Function1<? super WechatLoginDialog, Unit> onAccountLogin;

    public WechatLoginDialog(BaseActivity activity, Function1<? super WechatLoginDialog, Unit> onWechatLogin,
            Function1<? super WechatLoginDialog, Unit> onAccountLogin) {
        super(activity);
        this.onWechatLogin = onWechatLogin;
        this.onAccountLogin = onAccountLogin;
    }

    @Override
    public final View createContentView() {
        Activity hostActivity = activity;
        // Inflated with no parent and attachToRoot false, so the XML root's layout params are not
        // applied; BasePopup adds the view with its own params.
        View rootView = hostActivity.getLayoutInflater()
                .inflate(R.layout.dialog_roli_wechat_login, null, false);

        // missingId is set just before each lookup, so at the throw it names the first view not
        // found. Example: if the account entry exists but the checkbox does not, the message names
        // loginAgreementCheck.
        int missingId = R.id.accountLoginEntry;
        TextView accountEntry = (TextView) ViewBindings.findChildViewById(rootView, R.id.accountLoginEntry);
        if (accountEntry != null) {
            missingId = R.id.loginAgreementCheck;
            CheckBox agreementCheck = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.loginAgreementCheck);
            if (agreementCheck != null) {
                missingId = R.id.loginAgreementText;
                TextView agreementView = (TextView) ViewBindings.findChildViewById(rootView, R.id.loginAgreementText);
                if (agreementView != null) {
                    missingId = R.id.loginCloseButton;
                    ImageButton close = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.loginCloseButton);
                    if (close != null) {
                        missingId = R.id.wechatLoginButton;
                        LinearLayout wechatButton = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.wechatLoginButton);
                        if (wechatButton != null) {
                            // The layout's root must be a LinearLayout or this cast throws
                            // ClassCastException.
                            LinearLayout rootLayout = (LinearLayout) rootView;
                            DialogRoliWechatLoginBinding holder = new DialogRoliWechatLoginBinding(
                                    rootLayout,
                                    accountEntry,
                                    agreementCheck,
                                    agreementView,
                                    close,
                                    wechatButton
                            );
                            // Type 0 of ButtonClickListener runs dismissWithAnimation.
                            close.setOnClickListener(new ButtonClickListener(this, 0));

                            // Type 1 hands this dialog to onAccountLogin.
                            accountEntry.setOnClickListener(new ButtonClickListener(this, 1));


                            String agreementText = hostActivity.getString(R.string.login_agreement);
                            agreementText.getClass();
                            // A SpannableString copy is needed because spans cannot be attached to
                            // a plain String.
                            SpannableString span = new SpannableString(agreementText);

                            // Only the first occurrence of each marker gets a span, and a marker
                            // that is absent (-1) gets none. The end is start + 6, the marker's
                            // length including its brackets; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                            // Example: a marker at index 10 covers 10 to 16.
                            int userAgreementIdx = agreementText.indexOf("《用户协议》");
                            if (userAgreementIdx >= 0) {
                                span.setSpan(new AgreementSpan(
                                                this,
                                                "https://app.example/user-agreement.html",
                                                "\u7528\u6237\u534f\u8bae",
                                                1
                                        ),
                                        userAgreementIdx,
                                        userAgreementIdx + 6,
                                        33);
                            }

                            // Same rule as above for the second marker, found independently, so
                            // the two spans can appear in either order.
                            int privacyPolicyIdx = agreementText.indexOf("《隐私政策》");
                            if (privacyPolicyIdx >= 0) {
                                span.setSpan(new AgreementSpan(
                                                this,
                                                "https://app.example/privacy-policy.html",
                                                "\u9690\u79c1\u653f\u7b56",
                                                1
                                        ),
                                        privacyPolicyIdx,
                                        privacyPolicyIdx + 6,
                                        33);
                            }

                            // A transparent highlight hides the press tint, and LinkMovementMethod
                            // is what passes taps in a TextView to ClickableSpan spans.
                            agreementView.setHighlightColor(Color.TRANSPARENT);
                            agreementView.setMovementMethod(LinkMovementMethod.getInstance());
                            agreementView.setText(span);


                            wechatButton.setOnClickListener(new ClickActionListener(2, holder, this));

                            rootLayout.getClass();

                            // The inflated root is returned, and BasePopup places it inside its
                            // drag layout.
                            return rootLayout;
                        }
                    }
                }
            }
        }

        // Any missing view ends here, and createContentView throws.
        throw new NullPointerException(("Missing required view with ID: ") + rootView.getResources().getResourceName(missingId));
    }
}
