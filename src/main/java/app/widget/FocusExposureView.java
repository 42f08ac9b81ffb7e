/*
 * Turns touches into focus and exposure requests and draws the marker from fields they set. A
 * press sets the focus point, starts a scale animation and reports onFocusRequested. A vertical
 * drag changes exposure and reports onExposureChanged. A lift or cancel reports
 * onExposureChangeFinished and schedules hideRunnable. The touch handler, the animator and the
 * hide runnable write focusX, focusY, scale, exposure and indicatorVisible, all on the main
 * thread, and onDraw reads them.
 */
package app.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.core.math.MathUtils;
import net.ralmero.DisplayUtils;

/**
 * Indicador do ponto de foco tocado, com um controle vertical de exposição ao lado.
 */
public final class FocusExposureView extends View {

    /**
     * How long the marker stays after the finger lifts before hideRunnable clears it.
     */
    private static final long HIDE_DELAY_MS = 2_600L;
    private static final float HALF_CARD_DP = 31f;
    private static final float CORNER_LINE_DP = 12f;
    /**
     * Finger travel per unit of exposure: a 90 dp drag changes exposure by 1, so crossing the
     * whole -2..2 range takes 360 dp.
     */
    private static final float EXPOSURE_TRAVEL_DP = 90f;
    private static final float EXPOSURE_OFFSET_DP = 48f;
    private static final float TRACK_LENGTH_DP = 105f;
    private static final float BOTTOM_PADDING_DP = 18f;
    private static final float SUN_RADIUS_DP = 7f;
    /**
     * Sun proportions relative to SUN_RADIUS_DP: the ring uses 0.58 of the radius and each ray
     * runs from 0.9 to 1.32 of it, which leaves a gap between ring and rays.
     */
    private static final float SUN_CORE_RATIO = 0.58f;
    private static final float SUN_RAY_INSET_RATIO = 0.9f;
    private static final float SUN_RAY_OUTSET_RATIO = 1.32f;
    private static final float GAP_DP = 5f;

    public final Paint linePaint;
    public final Paint dotPaint;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final float minExposure = -2f;
    public final float maxExposure = 2f;
    public final Runnable hideRunnable = () -> {
        indicatorVisible = false;
        invalidate();
    };
    public float focusX;
    public boolean indicatorVisible;
    public float lastTouchY;
    public ValueAnimator animator;
    public float exposure = 0f;
    public float focusY;
    /**
     * Size factor for the corner brackets: 1 at rest, animated from 1.35 down to 1 after each
     * press.
     */
    public float scale;

    public ExposureListener listener;

    public FocusExposureView(@NonNull Context context) {
        super(context, null);
        final var c = Color.parseColor("#FFFFB326");
        var linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(c);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.5f));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint = linePaint;
        var dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(c);
        dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint = dotPaint;
        scale = 1f;
    }

    /**
     * Used by drags; besides clamping to -2..2 it forces the marker visible, which setExposure
     * does not.
     */
    private void setExposureInternal(float value) {
        exposure = MathUtils.clamp(value, minExposure, maxExposure);
        indicatorVisible = true;
        invalidate();
    }

    public ExposureListener getListener() {
        return listener;
    }

    /**
     * Clamps, so 3.5 is stored as 2, and redraws without touching visibility, so an outside update
     * shows only while the marker is already visible.
     */
    public void setExposure(float value) {
        exposure = MathUtils.clamp(value, minExposure, maxExposure);
        invalidate();
    }

    public void setListener(ExposureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the animation and any pending hide so neither updates the view after it leaves
        // the window.
        if (animator != null) animator.cancel();
        handler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (!indicatorVisible) return;

        // Only the half-width is scaled; the corner lines keep their 12 dp length as the square
        // grows and shrinks.
        final var halfCard = DisplayUtils.dpToPx(getContext(), HALF_CARD_DP) * scale;
        final var cornerLine = DisplayUtils.dpToPx(getContext(), CORNER_LINE_DP);
        var left = focusX - halfCard;
        var top = focusY - halfCard;
        var right = focusX + halfCard;
        var bottom = focusY + halfCard;

        // Quatro cantos, sem linhas cruzadas.
        canvas.drawLine(left, top, left + cornerLine, top, linePaint);
        canvas.drawLine(left, top, left, top + cornerLine, linePaint);
        canvas.drawLine(right, top, right - cornerLine, top, linePaint);
        canvas.drawLine(right, top, right, top + cornerLine, linePaint);
        canvas.drawLine(left, bottom, left + cornerLine, bottom, linePaint);
        canvas.drawLine(left, bottom, left, bottom - cornerLine, linePaint);
        canvas.drawLine(right, bottom, right - cornerLine, bottom, linePaint);
        canvas.drawLine(right, bottom, right, bottom - cornerLine, linePaint);

        // Controle vertical centralizado na Y tocada, à direita do ponto de foco
        // (ou à esquerda, se não couber na largura).
        final float trackLength = DisplayUtils.dpToPx(getContext(), TRACK_LENGTH_DP);
        final float horizontalOffset = DisplayUtils.dpToPx(getContext(), EXPOSURE_OFFSET_DP);
        final float sunRadius = DisplayUtils.dpToPx(getContext(), SUN_RADIUS_DP);
        // The track sits 48 dp right of the focus point, but if that x plus an 18 dp margin passes
        // the right edge, it goes 48 dp to the left instead.
        var controlRight = focusX + horizontalOffset;
        if (controlRight + DisplayUtils.dpToPx(getContext(), 18f) > getWidth()) {
            controlRight = focusX - horizontalOffset;
        }
        // The track is centred on focusY, pushed down so its top is at least 18 dp from the top
        // edge, then pulled up so its bottom is at least 18 dp above the bottom edge. At density 1
        // with height 600, focusY 30 gives top 18 and bottom 123, and focusY 590 gives bottom 582
        // and top 477.
        var controlBottom = focusY - (trackLength / 2f);
        controlBottom = Math.max(controlBottom, DisplayUtils.dpToPx(getContext(), 18f)) + trackLength;
        controlBottom = Math.min(controlBottom, getHeight() - DisplayUtils.dpToPx(getContext(), BOTTOM_PADDING_DP));
        var controlTop = controlBottom - trackLength;
        // When the view is shorter than the track plus both margins, this final clamp keeps the
        // top margin and shortens the track; height 100 gives 18..82.
        controlTop = Math.max(controlTop, DisplayUtils.dpToPx(getContext(), 18f));
        var normalizedExposure = MathUtils.clamp(
                (exposure - minExposure) / (maxExposure - minExposure), 0f, 1f);
        // Exposure -2 puts the sun at the bottom, 2 at the top and 0 halfway; 1 gives 0.75 of the
        // way up.
        var sunTop = controlBottom - normalizedExposure * (controlBottom - controlTop);

        // The track is two segments with a break around the sun: each stops sunRadius plus 5 dp
        // from the sun's centre.
        canvas.drawLine(
                controlRight,
                controlTop,
                controlRight,
                sunTop - sunRadius - DisplayUtils.dpToPx(getContext(), GAP_DP),
                linePaint);
        canvas.drawLine(
                controlRight,
                sunTop + sunRadius + DisplayUtils.dpToPx(getContext(), GAP_DP),
                controlRight,
                controlBottom,
                linePaint);

        // Sol vazado com raios curtos afastados do miolo circular.
        canvas.drawCircle(controlRight, sunTop, sunRadius * SUN_CORE_RATIO, linePaint);
        for (int i = 0; i < 8; i++) {
            var angle = Math.toRadians(i * 45);
            canvas.drawLine(
                    controlRight + (float) Math.cos(angle) * sunRadius * SUN_RAY_INSET_RATIO,
                    sunTop + (float) Math.sin(angle) * sunRadius * SUN_RAY_INSET_RATIO,
                    controlRight + (float) Math.cos(angle) * sunRadius * SUN_RAY_OUTSET_RATIO,
                    sunTop + (float) Math.sin(angle) * sunRadius * SUN_RAY_OUTSET_RATIO,
                    linePaint);
        }
        canvas.drawCircle(controlRight, sunTop, DisplayUtils.dpToPx(getContext(), 1.2f), dotPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) return false;
        // A second pointer ends this view's handling: the parent may intercept again and the event
        // is declined, so multi-finger gestures go elsewhere.
        if (event.getPointerCount() > 1) {
            var parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                var parent = getParent();
                // Blocks the parent from intercepting for the rest of the gesture, so a scrolling
                // parent does not take over a vertical drag.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                lastTouchY = event.getY();
                var x = event.getX();
                var y = event.getY();
                // A new press cancels any pending hide and any running animation before starting a
                // fresh one at 1.35.
                handler.removeCallbacks(hideRunnable);
                focusX = x;
                focusY = y;
                indicatorVisible = true;
                if (animator != null) animator.cancel();
                var animator = ValueAnimator.ofFloat(1.35f, 1f);
                animator.setDuration(180L);
                animator.addUpdateListener(new ExposureAnimationListener(this));
                animator.start();
                this.animator = animator;
                invalidate();
                var listener = this.listener;
                if (listener != null) listener.onFocusRequested(event.getX(), event.getY());
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                // The delta is positive when the finger moves up, because y grows downward, so a
                // 45 dp move upward adds 0.5 exposure.
                var deltaY = lastTouchY - event.getY();
                lastTouchY = event.getY();
                // Moves of half a pixel or less change neither exposure nor the listener, but they
                // still keep the marker visible.
                if (Math.abs(deltaY) > 0.5f) {
                    setExposureInternal(exposure + deltaY / DisplayUtils.dpToPx(getContext(), EXPOSURE_TRAVEL_DP));
                    var listener = this.listener;
                    if (listener != null) listener.onExposureChanged(exposure);
                }
                handler.removeCallbacks(hideRunnable);
                indicatorVisible = true;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                var parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                var listener = this.listener;
                if (listener != null) listener.onExposureChangeFinished(exposure);
                handler.removeCallbacks(hideRunnable);
                // Any earlier hide is removed first so only one is pending, and the marker hides
                // 2.6 s after the last lift.
                handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
                return true;
            }
            default -> {
                return super.onTouchEvent(event);
            }
        }
    }
}
