/*
 * Shows a bottom sheet inside a full-screen PopupWindow. A transparent FrameLayout holds a dimming
 * mask view and a DragDismissLayout that wraps the subclass's content, and the sheet starts one
 * display height below its slot. show builds this tree and stores the window, mask and drag layout
 * in the fields, then posts a step with the captured views. dismissWithAnimation slides the sheet
 * down and fades the mask, and dismissImmediately tears everything down at once. Each show and
 * dismiss increments showToken, and the value handed to posted and end actions stops matching the
 * field once a later round bumps it.
 */
package com.welrinix.camera.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BasePopup {
    public final Activity activity;
    public PopupWindow popupWindow;
    public View maskView;
    public DragDismissLayout dragLayout;
    public Function0<Unit> onDismissListener;
    /**
     * Only ever incremented, never reset; callbacks are given the value current when they were
     * created.
     */
    public int showToken;
    /**
     * Set when the animated dismiss starts and cleared only in dismissImmediately; while true,
     * further dismissWithAnimation calls return at once.
     */
    public boolean dismissing;
    /**
     * Becomes true in show only when the drag layout survived onBeforeShow, and false as soon as
     * any dismiss starts.
     */
    public boolean showing;

    public BasePopup(Activity activity) {
        // Throws NullPointerException when activity is null, before the field is assigned.
        activity.getClass();
        this.activity = activity;
    }

    /**
     * Called once per show, after the mask exists and before the window is built; the returned
     * view is added to a new drag layout, so it must not already have a parent or addView throws.
     */
    public abstract View createContentView();

    public int getBottomMargin() {
        return 0;
    }

    /**
     * WRAP_CONTENT keeps the content wrapped inside the drag layout; any other value makes the
     * content fill the drag layout.
     */
    public int getContentHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Read only when getContentHeight is WRAP_CONTENT: a positive value becomes the drag layout's
     * fixed height, while this MATCH_PARENT default (-1) fails the > 0 test and leaves it
     * WRAP_CONTENT.
     */
    public int getMaxHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getMaskColor() {
        // ARGB black with alpha 0x99 of 0xFF, about 60% opacity; the mask view itself starts at
        // alpha 0.
        return Color.parseColor("#99000000");
    }

    public int getTopMargin() {
        return 0;
    }

    /**
     * Runs at the end of show, after the entry step has only been posted, so the sheet is still
     * off screen here.
     */
    public void onAfterShow() {}

    /**
     * Runs with the window built but not yet shown; the popupWindow, maskView and dragLayout
     * fields are already set.
     */
    public void onBeforeShow() {}

    /**
     * Bumps the token first so every captured value from the current round stops matching. It then
     * cancels mask and sheet animations, dismisses the window and clears all references and flags.
     * With nothing shown, only the bump and flag resets take effect.
     */
    public final void dismissImmediately() {
        showToken++;
        View mask = maskView;
        if (mask != null) {
            ViewPropertyAnimator maskAnim = mask.animate();
            if (maskAnim != null) {
                maskAnim.cancel();
            }
        }
        DragDismissLayout drag = dragLayout;
        if (drag != null) {
            ViewPropertyAnimator dragAnim = drag.animate();
            if (dragAnim != null) {
                dragAnim.cancel();
            }
        }
        PopupWindow popup = popupWindow;
        if (popup != null) {
            // If the window is showing, its dismiss listener from show runs synchronously inside
            // this call, before the fields below are cleared.
            popup.dismiss();
        }
        popupWindow = null;
        maskView = null;
        dragLayout = null;
        dismissing = false;
        showing = false;
    }

    /**
     * Fades the mask to 0 over 180 ms and slides the drag layout down by its own height over 220
     * ms, accelerating. It returns at once with no window or while already dismissing. It falls
     * back to dismissImmediately when there is no drag layout, it has not been laid out (height
     * 0), or the window is not showing.
     */
    public final void dismissWithAnimation() {
        PopupWindow popup = popupWindow;
        if (popup == null) {
            return;
        }
        DragDismissLayout drag = dragLayout;
        if (dismissing) {
            return;
        }
        if (drag == null || drag.getHeight() <= 0 || !popup.isShowing()) {
            dismissImmediately();
            return;
        }
        dismissing = true;
        showing = false;
        // The locked layout consumes every event in dispatchTouchEvent, so no tap or drag can
        // start during the exit.
        drag.setTouchLocked(true);
        // Pre-increment: the end action receives the bumped value, so a show or dismissImmediately
        // before it fires changes the field and the two differ.
        int currentToken = ++showToken;
        View mask = maskView;
        if (mask != null) {
            ViewPropertyAnimator maskAnim = mask.animate();
            if (maskAnim != null) {
                maskAnim.cancel();
            }
        }
        // Stops an entry slide or drag spring-back still in progress, so the exit starts from the
        // current translation.
        drag.animate().cancel();
        if (mask != null) {
            ViewPropertyAnimator maskAnim = mask.animate();
            if (maskAnim != null) {
                maskAnim = maskAnim.alpha(0.0f);
                if (maskAnim != null) {
                    maskAnim = maskAnim.setDuration(180L);
                    if (maskAnim != null) {
                        maskAnim.start();
                    }
                }
            }
        }

        // Example: a 600 px sheet at translation 0 ends at 600, fully below its bottom-gravity
        // slot; from a partial drag at 250 it covers the remaining 350 in the same 220 ms.
        drag.animate()
                .translationY(drag.getHeight())
                .setDuration(220L)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new DispatchRunnable(currentToken, this))
                .start();
    }


    /**
     * Returns doing nothing when the activity is finishing; otherwise any previous sheet is torn
     * down first. anchorView must be non-null and only serves as the anchor for showAtLocation.
     */
    public final void show(ViewGroup anchorView) {
        anchorView.getClass();
        Activity act = activity;
        if (act.isFinishing()) {
            return;
        }
        // This bump plus the one below means callbacks created by an earlier show never match
        // currentToken.
        dismissImmediately();
        int currentToken = ++showToken;
        FrameLayout root = new FrameLayout(act);
        root.setBackgroundColor(0);

        View mask = new View(act);
        mask.setAlpha(0.0f);
        mask.setBackgroundColor(getMaskColor());
        // Clickable so taps on the dimmed area are taken by the mask instead of reaching views
        // behind it.
        mask.setClickable(true);
        mask.setOnClickListener(new DismissClickListener(2, this));
        maskView = mask;
        root.addView(mask, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));


        DragDismissLayout drag = new DragDismissLayout(act);
        drag.setClickable(true);
        // Placed one full display height down, off screen, until something translates it back
        // toward 0.
        drag.setTranslationY(act.getResources().getDisplayMetrics().heightPixels);
        // Drag-to-dismiss inside the layout is turned off only for CameraDetailPopup instances.
        drag.setDragEnabled(!(this instanceof CameraDetailPopup));
        drag.setOnDragProgress(new DragProgressAdapter(this));
        drag.setOnDragDismiss(new DragCallbackAdapter(0, this));
        drag.setOnDragRecover(new DragCallbackAdapter(1, this));

        View contentView = createContentView();
        int contentHeight = getContentHeight();
        FrameLayout.LayoutParams dragParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                contentHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : ViewGroup.LayoutParams.MATCH_PARENT
        );
        drag.addView(contentView, dragParams);
        dragLayout = drag;


        // Example: WRAP_CONTENT content with getMaxHeight 1200 gives a 1200 px drag layout; with
        // the default -1 it stays WRAP_CONTENT; a fixed 800 stays 800 whatever the max.
        int dragHeight = getContentHeight();
        int maxHeight = getMaxHeight();
        if (dragHeight == ViewGroup.LayoutParams.WRAP_CONTENT && maxHeight > 0) {
            dragHeight = maxHeight;
        }

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dragHeight,
                Gravity.BOTTOM
        );
        contentParams.topMargin = getTopMargin();
        contentParams.bottomMargin = getBottomMargin();
        root.addView(drag, contentParams);


        PopupWindow popup = new PopupWindow(
                root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
        );
        // Transparent background, and animation style 0 disables the window's own transition so
        // only the view animations run.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(0);
        popup.setOnDismissListener(new PopupDismissListener(1, this));
        popupWindow = popup;

        onBeforeShow();

        // Re-read from the field because onBeforeShow may have cleared it, in which case nothing
        // is shown.
        PopupWindow targetPopup = popupWindow;
        if (targetPopup != null) {
            targetPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }

        DragDismissLayout currentDrag = dragLayout;

        if (currentDrag != null) {
            View currentMask = maskView;
            showing = true;
            // Touch stays locked after showing; the posted step runs later on the UI thread with
            // this show's token and the views captured here.
            currentDrag.setTouchLocked(true);
            currentDrag.post(new ShowPostAction(currentToken, this, currentDrag, currentMask));
        }

        onAfterShow();
    }
}
