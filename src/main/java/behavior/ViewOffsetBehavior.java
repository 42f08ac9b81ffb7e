/*
 * Lets the parent lay out the child, then records the child's top and left in an offset helper
 * created on first layout. It then shifts the view by the gap between its current position and
 * those recorded values, and returns true so CoordinatorLayout treats the layout as done by the
 * behavior.
 */
package behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import coordinator.BaseBehavior;

import helper.ViewOffsetHelper;

import java.util.WeakHashMap;

import viewcompat.ViewTagStore;

public abstract class ViewOffsetBehavior extends BaseBehavior {
  public ViewOffsetHelper offsetHelper;

  public ViewOffsetBehavior() {}

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
    layoutChild(parent, child, layoutDirection);
    // The helper is created once, bound to the first child laid out, and reused on later layouts.
    if (offsetHelper == null) {
      ViewOffsetHelper created = new ViewOffsetHelper(0);
      created.view = child;
      offsetHelper = created;
    }
    // remember the laid-out position
    ViewOffsetHelper helper = offsetHelper;
    View laidOut = (View) helper.view;
    helper.layoutTop = laidOut.getTop();
    helper.layoutLeft = laidOut.getLeft();
    // move the view back to the remembered position
    ViewOffsetHelper current = offsetHelper;
    View target = (View) current.view;
    int offsetTop = 0 - (target.getTop() - current.layoutTop);
    WeakHashMap viewMap = ViewTagStore.viewMap;
    target.offsetTopAndBottom(offsetTop);
    target.offsetLeftAndRight(0 - (target.getLeft() - current.layoutLeft));
    return true;
  }

  /**
   * Subclasses may override this to place the child themselves; by default it hands layout to the
   * parent.
   */
  public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
    parent.q(child, layoutDirection);
  }
}
