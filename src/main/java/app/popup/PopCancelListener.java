package app.popup;

import ai.tc.core.widget.ScopeBottomPop;
import ai.tc.core.widget.ScopeFullPop;

import android.content.DialogInterface;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Only reads a static field on cancel. Kind 0 touches ScopeBottomPop and any other kind
 * ScopeFullPop. The popup argument is not stored.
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
                int bottomInit = ScopeBottomPop.clinitTrigger;
                return;
            default:
                int fullInit = ScopeFullPop.clinitTrigger;
                return;
        }
    }
}
