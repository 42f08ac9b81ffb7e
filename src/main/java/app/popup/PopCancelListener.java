package app.popup;

import android.content.DialogInterface;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Does nothing on cancel. Kind 0 is ScopeBottomPop's and any other kind ScopeFullPop's. The popup
 * argument is not stored.
 */
public final class PopCancelListener implements DialogInterface.OnCancelListener {

    public final int kind;

    public PopCancelListener(BasePopupView basePopupView, int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
