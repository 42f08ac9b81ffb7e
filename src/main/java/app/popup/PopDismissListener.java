package app.popup;

import android.content.DialogInterface;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Does nothing on dismiss. Kind 0 is ScopeBottomPop's and any other kind ScopeFullPop's. The popup
 * argument is not stored.
 */
public final class PopDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;

    public PopDismissListener(BasePopupView basePopupView, int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
