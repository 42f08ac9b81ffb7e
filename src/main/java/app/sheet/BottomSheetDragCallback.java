/*
 * Drag callback that lets a bottom sheet move only vertically and chooses where it settles.
 * tryCaptureView allows a drag only of the view held in O, and not while G is 1 or U is set.
 * clampViewPositionVertical keeps the top between x() and a lower bound. Each position change
 * passes the new top to u(). On release, fling speed and direction plus the current top pick a
 * state and top, which are handed to D().
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.Reference;

import z1.d;

public final class BottomSheetDragCallback extends d {
    public final BottomSheetBehavior sheet;

    public BottomSheetDragCallback(BottomSheetBehavior sheet) {
        this.sheet = sheet;
    }

    @Override // z1.d
    public final int clampViewPositionHorizontal(View child, int i2, int i3) {
        // Returning the current left pins the view horizontally.
        return child.getLeft();
    }

    @Override // z1.d
    public final int clampViewPositionVertical(View child, int i2, int i3) {
        BottomSheetBehavior behavior = this.sheet;
        int minTop = behavior.x();
        // The lower bound is N when D is set, otherwise B. Example: with x()=100 and bound 800,
        // i2=50 gives 100, 400 stays 400, and 900 gives 800.
        int i4 = behavior.D ? behavior.N : behavior.B;
        if (i2 < minTop) {
            return minTop;
        }
        if (i2 <= i4) {
            return i2;
        }
        return i4;
    }

    @Override // z1.d
    public final int getViewVerticalDragRange(View child) {
        BottomSheetBehavior behavior = this.sheet;
        // The drag range uses the same bound as the vertical clamp.
        return behavior.D ? behavior.N : behavior.B;
    }

    @Override // z1.d
    public final void onViewDragStateChanged(int i2) {
        BottomSheetBehavior behavior;
        if (i2 == 1 && (behavior = this.sheet).F) {
            behavior.A(1);
        }
    }

    @Override // z1.d
    public final void onViewPositionChanged(View changedView, int i2, int i3, int i4, int i5) {
        // Only the new top (i3) is passed on; left and the deltas are ignored.
        this.sheet.u(i3);
    }

    @Override // z1.d
    public final void onViewReleased(View releasedChild, float f, float f2) {
        int top;
        // Starts as state 3 and keeps it in every branch that does not assign another.
        int i2 = 3;
        BottomSheetBehavior behavior = this.sheet;
        // A negative f2 goes to the final branches: to y if b is set, otherwise to x() when the
        // top is at or above z, else to z with state 6.
        if (!(f2 < 0.0f)) {
            if (behavior.D && behavior.C(releasedChild, f2)) {
                // A mostly vertical fling with f2 over 500 goes straight to N as state 5.
                // Otherwise the top decides. Example: x()=100, N=1000, midpoint 550; a top of 600
                // goes to N.
                if (!(Math.abs(f) < Math.abs(f2)) || !(f2 > 500.0f)) {
                    int top2 = releasedChild.getTop();
                    int maxTop = behavior.N;
                    if (top2 > (behavior.x() + maxTop) / 2) {
                        top = maxTop;
                        i2 = 5;
                    } else if (behavior.b) {
                        top = behavior.y;
                    } else {
                        int minTop = behavior.x();
                        if (Math.abs(releasedChild.getTop() - minTop) < Math.abs(releasedChild.getTop() - behavior.z)) {
                            top = minTop;
                        } else {
                            top = behavior.z;
                            i2 = 6;
                        }
                    }
                } else {
                    top = behavior.N;
                    i2 = 5;
                }
            } else if (f2 != 0.0f && !(Math.abs(f) > Math.abs(f2))) {
                int top3 = releasedChild.getTop();
                if (behavior.b) {
                    top = behavior.B;
                    i2 = 4;
                } else if (Math.abs(top3 - behavior.z) < Math.abs(top3 - behavior.B)) {
                    top = behavior.z;
                    i2 = 6;
                } else {
                    top = behavior.B;
                    i2 = 4;
                }
            } else {
                // With no usable vertical fling, the target is picked purely by distance from the
                // current top.
                int top4 = releasedChild.getTop();
                if (behavior.b) {
                    if (Math.abs(top4 - behavior.y) < Math.abs(top4 - behavior.B)) {
                        top = behavior.y;
                    } else {
                        top = behavior.B;
                        i2 = 4;
                    }
                } else {
                    int i3 = behavior.z;
                    if (top4 < i3) {
                        // The top itself is compared with its gap to B. Example: B=800, z=500. A
                        // top of 300 gives 300 < 500, so x() wins. A top of 450 gives 450 >= 350,
                        // so z wins.
                        if (top4 < Math.abs(top4 - behavior.B)) {
                            top = behavior.x();
                        } else {
                            top = behavior.z;
                            i2 = 6;
                        }
                    } else if (Math.abs(top4 - i3) < Math.abs(top4 - behavior.B)) {
                        top = behavior.z;
                        i2 = 6;
                    } else {
                        top = behavior.B;
                        i2 = 4;
                    }
                }
            }
        } else if (behavior.b) {
            top = behavior.y;
        } else {
            int top5 = releasedChild.getTop();
            System.currentTimeMillis();
            top = behavior.z;
            if (top5 <= top) {
                top = behavior.x();
            } else {
                i2 = 6;
            }
        }
        // Every branch assigns top before this point, so D() always gets a state and position.
        behavior.D(releasedChild, i2, top, true);
    }

    @Override // z1.d
    public final boolean tryCaptureView(View child, int i2) {
        BottomSheetBehavior behavior = this.sheet;
        int i3 = behavior.G;
        if (i3 != 1 && !behavior.U) {
            // In state 3, when S equals i2, a nested view in P that can still scroll up keeps the
            // gesture, so the sheet is not captured.
            if (i3 == 3 && behavior.S == i2) {
                Reference reference = behavior.P;
                View view = reference != null ? (View) reference.get() : null;
                if (view != null && view.canScrollVertically(-1)) {
                    return false;
                }
            }
            System.currentTimeMillis();
            Reference reference2 = behavior.O;
            // Capture succeeds only for the exact view held in O; a null reference or a cleared
            // referent refuses it.
            if (reference2 != null && reference2.get() == child) {
                return true;
            }
        }
        return false;
    }
}
