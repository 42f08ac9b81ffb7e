// Stands in for the XPopup library's popup base (com.lxj.xpopup.core.BasePopupView). The popup is
// a full-size layer holding a container with the subclass's impl layout; show() puts it in a
// Dialog (or, in view mode, over the activity's content view). Callbacks run in the library's
// order: onCreate once at the first show, onShow on each show, beforeDismiss then onDismiss on
// each dismiss. Back and a touch outside the container dismiss it when the builder allows.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public class BasePopupView extends FrameLayout {
    private static final int SHADOW_COLOR = 0x7F000000;

    public PopupInfo popupInfo = new PopupInfo();
    /** The Dialog the popup shows in; null in view mode and before the first show. */
    public Dialog dialog;

    protected final FrameLayout popupContainer;
    private View implView;
    private boolean implCreated;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        popupContainer = new FrameLayout(context);
        popupContainer.setClickable(true);
        addView(popupContainer);
    }

    /** The layout inflated into the container; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Sets the container's size and place inside the full-size layer. */
    protected void layoutContainer(FrameLayout.LayoutParams params) {
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void beforeDismiss() {
    }

    protected void onDismiss() {
    }

    public View getPopupImplView() {
        return implView;
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (!implCreated) {
            implCreated = true;
            if (getImplLayoutId() != 0) {
                implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupContainer, false);
                popupContainer.addView(implView);
            }
            onCreate();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutContainer(params);
        popupContainer.setLayoutParams(params);
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : Color.TRANSPARENT);
        if (popupInfo.isViewMode) {
            ((ViewGroup) findActivity().findViewById(android.R.id.content)).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setFocusableInTouchMode(true);
            requestFocus();
        } else {
            if (dialog == null) {
                dialog = new PopupDialog(this);
            }
            dialog.show();
        }
        showing = true;
        if (popupInfo.popupAnimation == PopupAnimation.ScaleAlphaFromCenter) {
            popupContainer.setScaleX(0.85f);
            popupContainer.setScaleY(0.85f);
            popupContainer.setAlpha(0f);
            popupContainer.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).start();
        }
        onShow();
        return this;
    }

    public void dismiss() {
        dismissWith(null);
    }

    /** Dismisses, then runs after (if any) once onDismiss has run. */
    public void dismissWith(Runnable after) {
        if (!showing) {
            return;
        }
        showing = false;
        beforeDismiss();
        popupContainer.animate().cancel();
        if (dialog instanceof PopupDialog && dialog.isShowing()) {
            ((PopupDialog) dialog).close();
        } else if (getParent() instanceof ViewGroup && popupInfo.isViewMode) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (after != null) {
            after.run();
        }
    }

    /** Dismisses at once, a show animation still running or not. */
    public void smartDismiss() {
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) {
            Rect bounds = new Rect();
            popupContainer.getHitRect(bounds);
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (popupInfo.isViewMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private Activity findActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** A full-screen, see-through Dialog holding the popup; its own dismiss goes through the popup. */
    private static final class PopupDialog extends Dialog {
        private final BasePopupView popup;

        PopupDialog(BasePopupView popup) {
            super(popup.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            this.popup = popup;
            setContentView(popup);
            Window window = getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (XPopup.getNavigationBarColor() != 0) {
                window.setNavigationBarColor(XPopup.getNavigationBarColor());
            }
        }

        @Override
        public void onBackPressed() {
            if (popup.popupInfo.dismissOnBackPressed) {
                cancel();
            }
        }

        @Override
        public void dismiss() {
            if (popup.isShow()) {
                popup.dismiss();
            } else {
                close();
            }
        }

        void close() {
            super.dismiss();
        }
    }
}
