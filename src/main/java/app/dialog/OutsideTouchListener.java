/*
 * Forwards touches that land outside the dialog's content area to the dialog as outside events.
 * The content bounds are the android.R.id.content view's frame shifted by the left and top insets
 * captured at construction. A touch inside those bounds is declined so it passes on normally. A
 * touch outside is copied, adjusted for the API level and handed to Dialog.onTouchEvent, whose
 * result is returned.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int contentLeft;
    public final int contentTop;
    public final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect contentInsets) {
        this.dialog = dialog;
        this.contentLeft = contentInsets.left;
        this.contentTop = contentInsets.top;
        // The window touch slop is read once, and on API levels below P it sets how far outside
        // the window the injected event is placed.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final View container = v.findViewById(android.R.id.content);
        final var left = container.getLeft() + contentLeft;
        final var right = container.getWidth() + left;
        final var top = container.getTop() + contentTop;
        final var bottom = container.getHeight() + top;
        var contentRect = new RectF(left, top, right, bottom);
        if (contentRect.contains(event.getX(), event.getY()))
            return false;

        var injectEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP)
            injectEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        // Below P the copy becomes an ACTION_DOWN at (-slop-1, -slop-1), one pixel past the slop
        // on both axes, which replaces any ACTION_OUTSIDE set just above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            injectEvent.setAction(MotionEvent.ACTION_DOWN);
            injectEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        v.performClick();
        return dialog.onTouchEvent(injectEvent);
    }
}
