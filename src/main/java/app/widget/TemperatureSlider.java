/*
 * Draws a gradient track with a round thumb for a temperature from 1800 to 9800, starting at 6500,
 * and reports changes to a TemperatureCallback. Each touch sets the temperature from x, and
 * requestDispatch stores it as pending. The pending value is then flushed at once or on the next
 * animation frame. flushPendingValue sends it only when it differs from the last sent value by at
 * least 0.5 or when the send is forced, so rapid moves give at most one callback per frame.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.core.math.MathUtils;
import net.ralmero.DisplayUtils;

public final class TemperatureSlider extends View {

    public final Paint trackPaint;
    public final Paint thumbPaint;
    public final Paint borderPaint;
    public final RectF trackRect = new RectF();
    /**
     * scheduled is cleared before flushing so a later requestDispatch can post again.
     */
    public final Runnable dispatchRunnable = () -> {
        scheduled = false;
        flushPendingValue();
    };
    public float temperature;
    /**
     * The last value actually passed to the listener; it is updated before the call and compared
     * against by later flushes.
     */
    public float committedTemperature;
    public LinearGradient gradient;
    public TemperatureCallback listener;
    public Float pendingValue;
    public boolean forceDispatch;
    public boolean scheduled;

    public TemperatureSlider(@NonNull Context context) {
        super(context);
        this.temperature = 6500f;
        this.committedTemperature = 6500f;
        final var trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint = trackPaint;
        final var thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        this.thumbPaint = thumbPaint;
        final var borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#FF1F1F1F"));
        this.borderPaint = borderPaint;
    }

    public final void flushPendingValue() {
        var pendingValue = this.pendingValue;
        if (pendingValue == null) return;
        float value = (float) pendingValue;
        this.pendingValue = null;
        final var force = this.forceDispatch;
        this.forceDispatch = false;
        // With 6500 committed, a pending 6500.3 is dropped unless forced, while 6500.5 is sent;
        // either way the pending value is consumed.
        if (force || !(Math.abs(committedTemperature - value) < 0.5f)) {
            committedTemperature = value;
            TemperatureCallback listener = this.listener;
            if (listener != null) {
                listener.invoke(pendingValue);
            }
        }
    }

    public final void requestDispatch(boolean immediate, boolean force) {
        pendingValue = temperature;
        // OR-ed in so that a forced request is not lost when an unforced one arrives before the
        // flush.
        forceDispatch = forceDispatch || force;
        var dispatchRunnable = this.dispatchRunnable;
        if (immediate) {
            // Drops the posted frame flush so scheduling starts afresh after this immediate send.
            removeCallbacks(dispatchRunnable);
            scheduled = false;
            flushPendingValue();
            return;
        }
        if (!scheduled) {
            scheduled = true;
            postOnAnimation(dispatchRunnable);
        }
    }

    public final boolean setTemperature(float next) {
        // Returns false, without redrawing, for changes under 0.5; callers use the result to
        // decide whether to dispatch.
        var clamped = MathUtils.clamp(next, 1800f, 9800f);
        if (Math.abs(temperature - clamped) < 0.5f) return false;
        this.temperature = clamped;
        invalidate();
        return true;
    }

    public final float getTrackLeft() {
        return DisplayUtils.dpToPx(getContext(), 10);
    }

    public final float getTrackWidth() {
        var width = getWidth() - DisplayUtils.dpToPx(getContext(), 20);
        // The width is the view's width less 10 dp on each side, floored at 1 so the touch math
        // never divides by zero.
        return width < 1 ? 1 : width;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        var centerY = getHeight() / 2f;
        var trackLeft = getTrackLeft();
        var trackTop = centerY - DisplayUtils.dpToPx(getContext(), 17);
        var trackRight = getTrackLeft() + getTrackWidth();
        var trackBottom = centerY + DisplayUtils.dpToPx(getContext(), 17);
        var trackRect = this.trackRect;
        trackRect.set(trackLeft, trackTop, trackRight, trackBottom);
        var gradient = this.gradient;
        var trackPaint = this.trackPaint;
        // The gradient is null until the first size change, then spans exactly the track.
        trackPaint.setShader(gradient);
        canvas.drawRoundRect(
                trackRect,
                DisplayUtils.dpToPx(getContext(), 7),
                DisplayUtils.dpToPx(getContext(), 7),
                trackPaint);

        var offset = temperature - 1800f;
        var range = 8000f;
        // For example, 5800 gives (5800 - 1800) / 8000 = 0.5, which puts the thumb mid-track.
        var progress = MathUtils.clamp(offset / range, 0f, 1f);
        var trackX = getTrackLeft() + getTrackWidth() * progress;
        var thumbRadius = DisplayUtils.dpToPx(getContext(), 8);
        // A dark 7 dp disc over the white 8 dp disc leaves a 1 dp white ring.
        canvas.drawCircle(trackX, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(trackX, centerY, DisplayUtils.dpToPx(getContext(), 7), borderPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = new LinearGradient(
                getTrackLeft(),
                0f,
                getTrackLeft() + getTrackWidth(),
                0f,
                Color.parseColor("#FF60CFF7"),
                Color.parseColor("#FFDB5CF4"),
                Shader.TileMode.CLAMP
        );
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                var parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                // At density 1 with width 300, the track starts at 10 and is 280 wide, so x = 150
                // gives 0.5, which is 5800; touches past either end clamp to 1800 or 9800.
                var progress = (event.getX() - getTrackLeft()) / getTrackWidth();
                setTemperature(MathUtils.clamp(progress, 0f, 1f) * 8000f + 1800f);
                // A press always sends at once and forced, even when the value did not change.
                requestDispatch(true, true);
            }
            case MotionEvent.ACTION_MOVE -> {
                var parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                var progress = (event.getX() - getTrackLeft()) / getTrackWidth();
                var value = MathUtils.clamp(progress, 0f, 1f) * 8000f + 1800f;
                if (setTemperature(value)) {
                    requestDispatch(false, false);
                }
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                var parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                // A lift or cancel flushes any pending move value at once, without forcing.
                requestDispatch(true, false);
            }
        }
        // Returns true for every action so the view keeps receiving the whole gesture.
        return true;
    }
}
