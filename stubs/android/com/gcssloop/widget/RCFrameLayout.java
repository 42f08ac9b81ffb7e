// Stands in for the rounded-corner layout of the RCLayout library (com.gcssloop.widget.RCFrameLayout):
// a FrameLayout whose background and children are clipped to the rounded corners (or circle) its
// XML attributes ask for (declare-styleable RCFrameLayout in res/values/stubs_attrs.xml).
package com.gcssloop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welrinix.camera.R;

public class RCFrameLayout extends FrameLayout {
    private final float[] radii = new float[8];
    private final boolean asCircle;
    private final Path clipPath = new Path();

    public RCFrameLayout(Context context) {
        this(context, null);
    }

    public RCFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the corner radii and round_as_circle are read here. The RCLayout library also reads
        // stroke_width, stroke_color and clip_background and can draw a border, which this stub
        // never does.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCFrameLayout);
        float all = a.getDimension(R.styleable.RCFrameLayout_round_corner, 0f);
        setCorner(0, a.getDimension(R.styleable.RCFrameLayout_round_corner_top_left, all));
        setCorner(1, a.getDimension(R.styleable.RCFrameLayout_round_corner_top_right, all));
        setCorner(2, a.getDimension(R.styleable.RCFrameLayout_round_corner_bottom_right, all));
        setCorner(3, a.getDimension(R.styleable.RCFrameLayout_round_corner_bottom_left, all));
        asCircle = a.getBoolean(R.styleable.RCFrameLayout_round_as_circle, false);
        a.recycle();
        setWillNotDraw(false);
    }

    private void setCorner(int corner, float radius) {
        radii[corner * 2] = radius;
        radii[corner * 2 + 1] = radius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        if (asCircle) {
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int saved = canvas.save();
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
