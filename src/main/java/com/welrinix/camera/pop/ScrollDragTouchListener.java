/*
 * Lets a downward swipe on a ScrollView inside CameraDetailPopup drag the whole sheet. DOWN
 * records the raw start point and resets the dialog's switchPending and swipeOffset. MOVE starts
 * or continues the drag once the scroll view is at its top and the finger has moved far enough
 * down, translating dialog.dragLayout. UP or CANCEL then either dismisses with animation or
 * springs the sheet and mask back. switchPending on the dialog carries the drag from one event to
 * the next.
 */
package com.welrinix.camera.pop;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Ref.FloatRef;

import net.ralmero.DisplayUtils;

public final class ScrollDragTouchListener implements View.OnTouchListener {
    public final CameraDetailPopup dialog;
    /**
     * Mutable holders, so the start point recorded on DOWN is still there on later events and
     * shared with whoever else holds these refs.
     */
    public final FloatRef downX;
    public final FloatRef downY;
    public final ScrollView scrollView;


    public ScrollDragTouchListener(CameraDetailPopup dialog, FloatRef downX, FloatRef downY, ScrollView scrollView) {
        this.dialog = dialog;
        this.downX = downX;
        this.downY = downY;
        this.scrollView = scrollView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        CameraDetailPopup dialog = this.dialog;
        AppCompatActivity activity2 = dialog.activity2;
        int action = event.getActionMasked();
        // Only DOWN, UP, MOVE and CANCEL are handled.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) return false;
        } else {
            View dragLayout = dialog.dragLayout;
            if (dragLayout != null) {
                // Stops a running spring-back so the sheet stays where the finger catches it.
                ViewPropertyAnimator anim = dragLayout.animate();
                if (anim != null) anim.cancel();
            }
            dialog.switchPending = false;
            dialog.swipeOffset = 0.0f;
            this.downX.element = event.getRawX();
            this.downY.element = event.getRawY();
            // Returns false so the scroll view still handles the DOWN and can scroll normally.
            return false;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            float deltaY = event.getRawY() - this.downY.element;
            float deltaX = event.getRawX() - this.downX.element;
            boolean shouldStart = false;
            // A drag starts only when the list cannot scroll further up, the finger has moved down
            // more than 8 dp, and the vertical move exceeds 1.15 times the horizontal one.
            // Example: dy 40 with dx 30 starts (40 > 34.5), but dx 36 does not (41.4).
            if (!this.scrollView.canScrollVertically(-1)) {
                if (deltaY > DisplayUtils.dpToPx(activity2, 8)) {
                    if (Math.abs(deltaY) > Math.abs(deltaX) * 1.15f) shouldStart = true;
                }
            }
            // Once pending, the drag continues even if later moves are mostly horizontal.
            if (!dialog.switchPending && !shouldStart) return false;
            dialog.switchPending = true;
            // Upward movement clamps to 0 so the sheet never goes above its rest position.
            float offset = !(deltaY < 0.0f) ? deltaY : 0.0f;
            dialog.swipeOffset = offset;
            View dragLayout2 = dialog.dragLayout;
            if (dragLayout2 != null) dragLayout2.setTranslationY(offset);
            ViewParent parent = view.getParent();
            if (parent != null) {
                // Consuming the move keeps the scroll view from scrolling while the sheet follows
                // the finger.
                parent.requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return true;
        }
        // UP or CANCEL outside a drag passes through to the scroll view.
        if (!dialog.switchPending) return false;
        ViewParent parent2 = view.getParent();
        if (parent2 != null) parent2.requestDisallowInterceptTouchEvent(false);
        boolean isCancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        View dragLayout3 = dialog.dragLayout;
        if (dragLayout3 == null) return true;
        Integer heightObj = dragLayout3.getHeight();
        if (heightObj <= 0) heightObj = null;
        // An unmeasured layout (height 0 or less) falls back to the full display height for the
        // threshold.
        int height = heightObj != null ? heightObj.intValue() : activity2.getResources().getDisplayMetrics().heightPixels;
        // A released drag past half the height dismisses; a cancelled one always springs back.
        boolean dismiss = !isCancel && dialog.swipeOffset >= height / 2.0f;
        // Cleared before dismissing so a following gesture starts fresh.
        dialog.switchPending = false;
        if (dismiss) {
            // The animated dismiss starts from the current offset, since it only cancels and
            // retargets the translation.
            dialog.dismissWithAnimation();
            dialog.swipeOffset = 0.0f;
            return true;
        }
        DragDismissLayout dragLayout4 = dialog.dragLayout;
        if (dragLayout4 == null) {
            dialog.swipeOffset = 0.0f;
            return true;
        }
        View maskView = dialog.maskView;
        if (maskView != null) {
            ViewPropertyAnimator anim = maskView.animate();
            if (anim != null) anim.cancel();
        }
        dragLayout4.animate().cancel();
        // Touch is locked during the spring-back, and the end action receives this layout.
        dragLayout4.setTouchLocked(true);
        View maskView2 = dialog.maskView;
        if (maskView2 != null) {
            ViewPropertyAnimator anim = maskView2.animate();
            if (anim != null) {
                // The mask returns to full alpha over the same 180 ms as the slide.
                anim = anim.alpha(1.0f);
                if (anim != null) {
                    anim = anim.setDuration(180L);
                    if (anim != null) anim.start();
                }
            }
        }
        dragLayout4.animate()
                .translationY(0.0f)
                .setDuration(180L)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new DismissAnimAction(0, dragLayout4))
                .start();
        dialog.swipeOffset = 0.0f;
        return true;
    }
}
