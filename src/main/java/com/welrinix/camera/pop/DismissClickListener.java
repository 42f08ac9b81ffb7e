/*
 * A click listener that closes a popup. Kinds 0 and 1 both call LoginPopup.dismiss, which does
 * nothing before show has built a window. Any other kind calls BasePopup.dismissWithAnimation.
 */
package com.welrinix.camera.pop;

import android.view.View;

/** 点击遮罩空白或关闭按钮 → 关闭弹层: kind0/kind1 登录弹层, 其余 BasePopup */
public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DismissClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: ((LoginPopup) target).dismiss(); return;
            case 1: ((LoginPopup) target).dismiss(); return;
            default: ((BasePopup) target).dismissWithAnimation(); return;
        }
    }
}
