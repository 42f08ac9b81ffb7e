/*
 * Handles clicks on the settings screen, with the type fixed at construction choosing the action
 * for each button. Most types close the screen, open a web page or another activity, or ask the
 * activity to show its login or VIP dialog. The remaining types toggle a tooltip bubble under the
 * original-image hint icon. The popup is kept in the activity's popupWindow field so the next
 * click can find it and close it.
 */
package app.settings.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.welrinix.camera.R;
import com.welrinix.camera.settings.RoliSettingsActivity;
import com.welrinix.camera.settings.RoliUserInfoActivity;
import com.welrinix.camera.web.WebViewActivity;

import net.ralmero.DisplayUtils;

import app.camera.PopupDismissListener;

public final class SettingsClickListener implements View.OnClickListener {
    public final int type;
    public final RoliSettingsActivity activity;

    public SettingsClickListener(RoliSettingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        // Types 5 and 6 both open the VIP dialog. Any type above 6 falls to the default branch,
        // which toggles the tooltip under originalHintIcon.
        switch (type) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                // Types 1 and 2 open the same web view activity and differ only in the page URL
                // and title extras passed to it.
                Intent privacyIntent = new Intent(activity, WebViewActivity.class);
                Intent privacyWithUrl = privacyIntent.putExtra("extra_url", "https://photo-app.example/privacy-policy.html");
                Intent privacyWithTitle = privacyWithUrl.putExtra("extra_title", "隐私政策");
                activity.startActivity(privacyWithTitle);
                break;
            case 2:
                Intent agreementIntent = new Intent(this.activity, WebViewActivity.class);
                Intent agreementWithUrl = agreementIntent.putExtra("extra_url", "https://photo-app.example/user-agreement.html");
                Intent agreementWithTitle = agreementWithUrl.putExtra("extra_title", "用户协议");
                activity.startActivity(agreementWithTitle);
                break;
            case 3:
                this.activity.showLoginDialog();
                break;
            case 4:
                Intent userInfoIntent = new Intent(this.activity, RoliUserInfoActivity.class);
                activity.startActivity(userInfoIntent);
                break;
            case 5:
                activity.showVipDialog();
                break;
            case 6:
                activity.showVipDialog();
                break;
            default:
                PopupWindow tooltipWindow = this.activity.popupWindow;
                // A popup that exists but is no longer showing is not reused; a new one is built
                // and replaces it in the field.
                if (tooltipWindow != null && tooltipWindow.isShowing()) {
                    tooltipWindow.dismiss();
                } else {
                    Resources resources = this.activity.getResources();
                    android.util.DisplayMetrics metrics = resources.getDisplayMetrics();
                    int screenWidth = metrics.widthPixels;
                    int padding = DisplayUtils.dpToPx(this.activity, 32);
                    // Width is the screen width minus 32dp, capped at 322dp. For example, a 1080px
                    // screen at density 3 gives 1080 - 96 = 984, which the cap lowers to 966.
                    int maxWidth = screenWidth - padding;
                    int maxPopupWidth = DisplayUtils.dpToPx(this.activity, 322);
                    if (maxWidth > maxPopupWidth) {
                        maxWidth = maxPopupWidth;
                    }

                    TipBubbleView tooltipView = new TipBubbleView(this.activity);
                    String tipText = this.activity.getString(R.string.settings_original_tip);
                    tooltipView.setText(tipText);
                    int popupHeight = DisplayUtils.dpToPx(this.activity, 58);
                    // Height is fixed at 58dp; passing true makes the popup focusable, so it takes
                    // touch and key events while shown.
                    PopupWindow newPopup = new PopupWindow(tooltipView, maxWidth, popupHeight, true);
                    newPopup.setOutsideTouchable(true);
                    // A transparent background together with outside-touchable lets a tap outside
                    // the bubble dismiss it.
                    newPopup.setBackgroundDrawable(new ColorDrawable(0));
                    int elevation = DisplayUtils.dpToPx(this.activity, 4);
                    newPopup.setElevation((float)elevation);
                    PopupWindow.OnDismissListener dismissListener = new PopupDismissListener(this.activity, newPopup, 1);
                    newPopup.setOnDismissListener(dismissListener);
                    // Stored before showing so that a second click on the icon takes the dismiss
                    // branch above.
                    this.activity.popupWindow = newPopup;
                    // Centers the popup under originalHintIcon: shift left by half the popup width,
                    // then right by half the anchor width. For example, a 300px popup under a 100px
                    // anchor gives -150 + 50 = -100.
                    int xOffset = -(maxWidth / 2);
                    int anchorOffsetX = xOffset + this.activity.getBinding().originalHintIcon.getWidth() / 2;
                    // Drops the bubble 4dp below the icon's bottom edge.
                    int yOffset = DisplayUtils.dpToPx(this.activity, 4);
                    newPopup.showAsDropDown(this.activity.getBinding().originalHintIcon, anchorOffsetX, yOffset);
                }
        }

    }
}
