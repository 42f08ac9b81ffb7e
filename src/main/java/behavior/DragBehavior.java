/*
 * Base coordinator behavior that follows one pointer's vertical movement on a child view.
 * Interception returns true only when a drag is already marked, the active pointer can be found
 * and it moved more than the touch slop since the last recorded Y. onTouchEvent switches pointers
 * when one lifts, records the latest Y, and on UP or CANCEL ends the drag and recycles the
 * velocity tracker. The two callbacks share the pointer id, last Y, drag flag and tracker fields.
 */
package behavior;

import app.CaptureNode;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DragBehavior extends ViewOffsetBehavior {
  public int activePointerId;
  public boolean dragging;
  public int lastTouchY;
  public VelocityTracker velocityTracker;
  /**
   * -1 means unread. The slop is read on first interception because it needs the parent's context.
   */
  public int touchSlop = -1;

  @Override
  public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
    if (touchSlop < 0) {
      touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
    }

    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
      final int activePointerId = this.activePointerId;
      if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
        return false;
      }
      final int pointerIndex = event.findPointerIndex(activePointerId);
      if (pointerIndex == -1) {
        return false;
      }

      final int y = (int) event.getY(pointerIndex);
      // Example with slop 8 and lastTouchY 100: y 109 differs by 9, so the event is intercepted
      // and lastTouchY becomes 109, while y 105 is not intercepted.
      if (Math.abs(y - lastTouchY) > touchSlop) {
        lastTouchY = y;
        return true;
      }
    }

    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // DOWN clears the pointer id, so MOVE handling finds no pointer until one is assigned again.
      activePointerId = MotionEvent.INVALID_POINTER_ID;
      event.getX();
      event.getY();
      CaptureNode.abort();
      return false;
    }

    if (velocityTracker != null) {
      velocityTracker.addMovement(event);
    }

    return false;
  }

  @Override
  public final boolean onTouchEvent(View child, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_POINTER_UP: {
        // continue with the other pointer
        final int newPointerIndex = event.getActionIndex() == 0 ? 1 : 0;
        activePointerId = event.getPointerId(newPointerIndex);
        lastTouchY = (int) (event.getY(newPointerIndex) + 0.5f);
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        final int activePointerIndex = event.findPointerIndex(activePointerId);
        if (activePointerIndex == -1) {
          return false;
        }

        lastTouchY = (int) event.getY(activePointerIndex);
        CaptureNode.abort();
        return false;
      }

      case MotionEvent.ACTION_UP: {
        if (velocityTracker != null) {
          velocityTracker.addMovement(event);
          // 1000 gives velocity in pixels per second.
          velocityTracker.computeCurrentVelocity(1000);
          velocityTracker.getYVelocity(activePointerId);
          CaptureNode.abort();
        }
      }
      // fall through to the reset

      case MotionEvent.ACTION_CANCEL: {
        // Reached on CANCEL and on UP. The tracker is recycled and the reference cleared, so it is
        // never used after recycle.
        dragging = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      }

      default:
        break;
    }

    // After UP or CANCEL the tracker is already null, so those events are not added here.
    if (velocityTracker != null) {
      velocityTracker.addMovement(event);
    }

    // Returns false after UP or CANCEL because the reset cleared dragging.
    return dragging;
  }
}
