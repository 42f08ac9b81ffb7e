/*
 * Shows a 30 dp spinner image that turns in 30-degree steps while attached to a window. Attaching
 * sets the attached flag and posts a SpinnerRotationTask, which moves the angle through the static
 * accessors, invalidates the view and reposts itself every frameDelay ms until the flag is
 * cleared. onDraw rotates the canvas by that angle about the view centre before the image is
 * drawn.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

final class ProgressSpinnerView extends ImageView implements SpeedScalable {
    private float rotationAngle;
    private int frameDelay;
    private Runnable spinnerTask;
    private boolean attached;

    public ProgressSpinnerView(Context context) {
        super(context);
        setImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) ImageAssetLoader.loadDrawable(getContext(), "kprogresshud_spinner.png")).getBitmap(), DensityUtil.dpToPx(getContext(), 30.0F), DensityUtil.dpToPx(getContext(), 30.0F), true));
        // At 83 ms per step, 12 steps of 30 degrees make one turn in about 996 ms.
        this.frameDelay = 83;
        this.spinnerTask = new SpinnerRotationTask(this);
    }

    @Override
    public final void setSpeedFactor(float speedFactor) {
        // A factor of 2 gives (int) 41.5 = 41 ms, while 0 yields Infinity, which the cast turns
        // into Integer.MAX_VALUE.
        frameDelay = (int) (83.0F / speedFactor);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        post(spinnerTask);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public static boolean isAttached(ProgressSpinnerView view) {
        return view.attached;
    }

    public static int getFrameDelay(ProgressSpinnerView view) {
        return view.frameDelay;
    }

    public static void setRotationAngle(ProgressSpinnerView view, float angle) {
        view.rotationAngle = angle;
    }

    public static float getRotationAngle(ProgressSpinnerView view) {
        return view.rotationAngle;
    }
}
