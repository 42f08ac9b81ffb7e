/*
 * Builds and shows a full-screen, focusable account-login PopupWindow over an activity, then hands
 * the typed credentials to a callback. show inflates the layout, checks that every required child
 * view exists and wraps them in a PopupBinding. It then wires the listeners: the mask and the
 * close button dismiss, the card absorbs its own clicks, the eye button toggles passwordVisible,
 * and the login button validates the form and calls callbacks. The agreement line gets
 * AgreementSpan links. dismissCallback runs from the window's dismiss listener, and popupWindow is
 * kept so show can refuse a second window while one is up.
 */
package com.welrinix.camera.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import binding.PopupBinding;
import com.welrinix.camera.R;
import com.welrinix.camera.album.AlbumIndexedClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * 账号登录弹层。
 *
 * 行为：
 * - 顶层 PopupWindow（focusable），点遮罩或关闭按钮关闭，点卡片不传播。
 * - 协议行使用 SpannableString + ClickableSpan 拆分「用户协议」「隐私政策」两段，点击后打开对应网页。
 */
public final class LoginPopup {

    /**
     * Serves as the Context for inflation, strings and the agreement pages, and is checked for
     * finishing before anything is shown.
     */
    public final Activity activity;
    /**
     * Receives this popup, the trimmed account and the raw password once the login button passes
     * validation.
     */
    public final Function3<LoginPopup, String, String, Unit> callbacks;
    /**
     * Null until the first successful show. It is not cleared on dismiss, so show tests isShowing
     * and not only null.
     */
    public PopupWindow popupWindow;
    /**
     * Optional. It is invoked through PopupDismissListener kind 0 whenever the window closes, by
     * any path.
     */
    public Function0<Unit> dismissCallback;
    /**
     * Starts false, so the field is masked. Because the flag survives dismiss, a later show
     * restores whichever state it was left in.
     */
    public boolean passwordVisible;

    public LoginPopup(Activity activity, Function3<LoginPopup, String, String, Unit> callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    /**
     * Does nothing if show never built a window. Otherwise the window's dismiss listener fires,
     * which runs dismissCallback.
     */
    public final void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    public final void show(ViewGroup anchor) {
        // A repeated show while the window is up is ignored, and so is a show on a finishing
        // activity, so no window is attached to an activity that is closing.
        if (popupWindow != null && popupWindow.isShowing()) return;
        if (activity.isFinishing()) return;

        // Inflated without a parent, so the root's own layout params are not applied. The
        // PopupWindow below sizes it to match the parent.
        View view = activity.getLayoutInflater().inflate(R.layout.popup_roli_account_login, null, false);
        // 逐个查找子视图，缺失时记下对应的 id
        int missingId = R.id.accountInput;
        EditText accountInput = (EditText) ViewBindings.findChildViewById(view, R.id.accountInput);
        if (accountInput != null) {
            // missingId moves ahead before each lookup, so a fall-through names the first view not
            // found. For example, if accountInput exists but the agreement check does not, the
            // exception reports accountLoginAgreementCheck.
            missingId = R.id.accountLoginAgreementCheck;
            CheckBox agreementCheck = (CheckBox) ViewBindings.findChildViewById(view, R.id.accountLoginAgreementCheck);
            if (agreementCheck != null) {
                missingId = R.id.accountLoginAgreementText;
                TextView agreementText = (TextView) ViewBindings.findChildViewById(view, R.id.accountLoginAgreementText);
                if (agreementText != null) {
                    missingId = R.id.accountLoginButton;
                    TextView loginButton = (TextView) ViewBindings.findChildViewById(view, R.id.accountLoginButton);
                    if (loginButton != null) {
                        missingId = R.id.accountLoginCard;
                        LinearLayout loginCard = (LinearLayout) ViewBindings.findChildViewById(view, R.id.accountLoginCard);
                        if (loginCard != null) {
                            missingId = R.id.accountLoginCloseButton;
                            ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(view,
                                    R.id.accountLoginCloseButton);
                            if (closeButton != null) {
                                missingId = R.id.passwordInput;
                                EditText passwordInput = (EditText) ViewBindings.findChildViewById(view, R.id.passwordInput);
                                if (passwordInput != null) {
                                    missingId = R.id.passwordVisibleButton;
                                    ImageButton passwordVisibleButton = (ImageButton) ViewBindings.findChildViewById(view,
                                            R.id.passwordVisibleButton);
                                    if (passwordVisibleButton != null) {
                                        // The root is cast to FrameLayout, so the top element of
                                        // the layout must be one.
                                        FrameLayout root = (FrameLayout) view;
                                        final PopupBinding binding = new PopupBinding(root, accountInput,
                                                agreementCheck, agreementText, loginButton, loginCard, closeButton,
                                                passwordInput, passwordVisibleButton);

                                        // 点击遮罩空白 → 关闭
                                        root.setOnClickListener(new DismissClickListener(0, this));
                                        // 点击卡片本身不传播
                                        loginCard.setOnClickListener(new AlbumIndexedClickListener(3));
                                        // Uses a separate kind with the same effect as a mask tap.
                                        closeButton.setOnClickListener(new DismissClickListener(1, this));

                                        // 协议文案：拆分「用户协议」「隐私政策」为可点击 span
                                        bindAgreementSpans(agreementText);

                                        // Runs before the eye button is wired so that the input
                                        // type and the icon match passwordVisible, which may still
                                        // be true from an earlier show.
                                        updatePasswordVisibility(binding);
                                        // Argument order picks the role: (this, binding) builds
                                        // the kind 0 visibility toggle, and (binding, this) on the
                                        // next line builds the kind 1 submit handler.
                                        passwordVisibleButton.setOnClickListener(new LoginClickListener(this, binding));
                                        loginButton.setOnClickListener(new LoginClickListener(binding, this));

                                        // Full-screen and focusable so the text fields can take
                                        // keyboard input. Outside touches are off because the root
                                        // covers the whole screen and handles mask taps itself.
                                        PopupWindow pw = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                        pw.setOutsideTouchable(false);
                                        // With clipping disabled, the window may extend past the
                                        // screen bounds instead of being pushed inside them.
                                        pw.setClippingEnabled(false);
                                        // A ColorDrawable of 0 is fully transparent, so only the
                                        // inflated layout is visible.
                                        pw.setBackgroundDrawable(new ColorDrawable(0));
                                        // Kind 0 runs dismissCallback each time this window
                                        // closes.
                                        pw.setOnDismissListener(new PopupDismissListener(0, this));
                                        // Placed at the top-left corner; anchor supplies only the
                                        // window to attach to.
                                        pw.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                                        popupWindow = pw;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns missingId into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Links the two bracketed labels inside the login_agreement string. Each label is found with
     * indexOf, so only its first occurrence is linked, and a label that is missing from the
     * localized text stays plain.
     */
    private void bindAgreementSpans(TextView agreementText) {
        String text = activity.getString(R.string.login_agreement);
        SpannableString spannable = new SpannableString(text);
        // 按字面查找「用户协议」「隐私政策」并设为可点击 span
        String userLabel = "《用户协议》";
        String privacyLabel = "《隐私政策》";
        final String userUrl = "https://app-site.example/user-agreement.html";
        final String privacyUrl = "https://app-site.example/privacy-policy.html";

        // The span includes the brackets. For example, a label found at index 10 covers 10 to 16,
        // the six characters of the bracketed label.
        int idx = text.indexOf(userLabel);
        if (idx >= 0) {
            // The page title passed to AgreementSpan is the label without brackets. Kind 0 makes
            // the span read its activity from this popup.
            spannable.setSpan(new AgreementSpan(this, userUrl, "用户协议", 0), idx, idx + userLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        idx = text.indexOf(privacyLabel);
        if (idx >= 0) {
            spannable.setSpan(new AgreementSpan(this, privacyUrl, "隐私政策", 0), idx, idx + privacyLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A transparent highlight hides the tap flash on the link. LinkMovementMethod is what
        // routes taps to each span's onClick.
        agreementText.setHighlightColor(android.graphics.Color.TRANSPARENT);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannable);
    }

    /**
     * Sets the input type from passwordVisible, then the icon: ic_login_eye when the password is
     * shown and ic_login_eye_off when it is masked.
     */
    public final void updatePasswordVisibility(PopupBinding b) {
        EditText passwordInput = (EditText) b.passwordInput;
        passwordInput.setInputType(passwordVisible
            ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Puts the cursor back at the end of the text after the input type changes.
        passwordInput.setSelection(passwordInput.length());
        ((ImageButton) b.passwordVisibleButton).setImageResource(passwordVisible ? R.drawable.ic_login_eye : R.drawable.ic_login_eye_off);
    }
}
