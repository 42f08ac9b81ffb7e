/*
 * Frame layout that lets its content be dragged down to dismiss. onInterceptTouchEvent takes the
 * gesture once it moves down past the touch slop and more vertically than horizontally, unless a
 * child under the finger can still scroll up. onTouchEvent then follows the finger with
 * translationY and reports progress. On release it calls onDragDismiss past half the height or
 * springs back to 0. touchLocked blocks all touch handling, and with dragEnabled off the default
 * FrameLayout handling runs.
 */
package com.welrinix.camera.pop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.math.MathUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DragDismissLayout extends FrameLayout {

    public boolean dragEnabled = true;
    /**
     * Pixel distance a finger must travel before it counts as a drag, read once from
     * ViewConfiguration for this context.
     */
    public final int touchSlop;
    /**
     * Raw screen coordinates from ACTION_DOWN; raw values are used because the view's own
     * translation would shift local coordinates mid-drag.
     */
    public float downRawX;
    public float downRawY;
    public boolean dragging;
    public boolean touchLocked;
    public Function1<Float, ?> onDragProgress;
    public Function0<?> onDragDismiss;
    public Function0<?> onDragRecover;

    public DragDismissLayout(Context context) {
        super(context);
        context.getClass();
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
    }

    // True if the view, or a child under the given point, can still scroll up.
    public static boolean canChildScrollUpAt(View view, int touchX, int touchY) {
        // Checks children from last to first, so views drawn on top are tried first, and converts
        // the point into each child's coordinates. Example: touch (100, 300) over a child at left
        // 0, top 200 recurses with (100, 100).
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            int childIndex = ((ViewGroup) view).getChildCount() - 1;
            // A group with no children cannot scroll up through them.
            if (-1 >= childIndex) {
                return false;
            }
            while (true) {
                View child = ((ViewGroup) view).getChildAt(childIndex);
                if (touchX >= child.getLeft() && touchX <= child.getRight() && touchY >= child.getTop() && touchY <= child.getBottom() && canChildScrollUpAt(child, touchX - child.getLeft(), touchY - child.getTop())) {
                    return true;
                }
                childIndex--;
                if (-1 >= childIndex) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        event.getClass();
        // While locked, every event is reported as consumed and never reaches children or this
        // view's touch handlers.
        return touchLocked || super.dispatchTouchEvent(event);
    }

    public final boolean getDragEnabled() {
        return dragEnabled;
    }

    public final Function0<?> getOnDragDismiss() {
        return onDragDismiss;
    }

    public final Function1<Float, ?> getOnDragProgress() {
        return onDragProgress;
    }

    public final Function0<?> getOnDragRecover() {
        return onDragRecover;
    }

    public final boolean getTouchLocked() {
        return touchLocked;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        event.getClass();
        if (dragEnabled) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A new gesture resets the drag state and stops any spring-back, so the layout
                // stays where the finger caught it.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = false;
                animate().cancel();
            } else if (action == MotionEvent.ACTION_MOVE) {
                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                // Example: with slop 24, dy 30 and dx 10 starts a drag, while dy 30 with dx 40
                // does not; upward moves never do.
                if (deltaY > touchSlop && deltaY > Math.abs(deltaX)) {
                    // A scrollable child under the finger keeps the gesture so it can scroll up
                    // first; getX and getY are local to this layout.
                    if (canChildScrollUpAt(this, (int) event.getX(), (int) event.getY())) {
                        return false;
                    }
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Stops ancestors from taking over the gesture while the sheet is being
                        // dragged.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning true routes the rest of the gesture to onTouchEvent, and the child
                    // that had it receives ACTION_CANCEL.
                    return true;
                }
            }
            return super.onInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getClass();
        if (dragEnabled) {
            int action = event.getActionMasked();
            // Events other than MOVE, UP and CANCEL go to the default handling.
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    return super.onTouchEvent(event);
                }
            } else if (!dragging) {
                return super.onTouchEvent(event);
            } else {
                // Offset is measured from the DOWN point in raw coordinates and floored at 0, so
                // the sheet never rises above its rest position.
                float dy = event.getRawY() - downRawY;
                if (dy < 0.0f) {
                    dy = 0.0f;
                }
                setTranslationY(dy);
                Function1<Float, ?> progress = onDragProgress;
                if (progress != null) {
                    // Height is floored at 1 so an unmeasured layout does not divide by zero.
                    // Example: height 800 and dy 200 report 0.25; dy 1000 clamps to 1.
                    int height = getHeight();
                    if (height < 1) {
                        height = 1;
                    }
                    progress.invoke(MathUtils.clamp(dy / height, 0f, 1f));
                }
                return true;
            }
            if (dragging) {
                // Past half the height dismisses, otherwise the layout slides back.
                if (getTranslationY() > getHeight() / 2.0f) {
                    Function0<?> dismissCallback = onDragDismiss;
                    // With no dismiss callback set, nothing moves the layout and it stays at its
                    // dragged offset.
                    if (dismissCallback != null) {
                        dismissCallback.invoke();
                    }
                } else {
                    animate().translationY(0.0f).setDuration(180L).setInterpolator(new DecelerateInterpolator())
                            .withEndAction(new DismissAnimAction(1, this)).start();
                }
                // The drag ends here for both UP and CANCEL, and ancestors may intercept again.
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
            // UP or CANCEL without a drag gets default handling, such as a click on this clickable
            // layout.
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public final void setDragEnabled(boolean value) {
        dragEnabled = value;
    }

    public final void setOnDragDismiss(Function0<?> listener) {
        onDragDismiss = listener;
    }

    public final void setOnDragProgress(Function1<Float, ?> listener) {
        onDragProgress = listener;
    }

    public final void setOnDragRecover(Function0<?> listener) {
        onDragRecover = listener;
    }

    public final void setTouchLocked(boolean value) {
        touchLocked = value;
    }
}
