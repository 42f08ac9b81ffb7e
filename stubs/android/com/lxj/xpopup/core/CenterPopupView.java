// Stands in for XPopup's centred popup (com.lxj.xpopup.core.CenterPopupView): the impl layout sits
// in the middle, as wide as the builder's popupWidth (at most maxWidth) or its own width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
        centerPopupContainer = popupContainer;
    }

    @Override
    protected void layoutContainer(FrameLayout.LayoutParams params) {
        params.gravity = Gravity.CENTER;
        if (popupInfo.popupWidth > 0) {
            params.width = popupInfo.popupWidth;
        }
        if (popupInfo.maxWidth > 0 && params.width > popupInfo.maxWidth) {
            params.width = popupInfo.maxWidth;
        }
    }
}
