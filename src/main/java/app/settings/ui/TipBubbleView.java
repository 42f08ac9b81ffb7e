/*
 * Draws a dark rounded bubble with a border and an upward arrow centred on its top edge, then lets
 * TextView draw the text over it. The paints, rectangle and path are created once and reused on
 * every draw, so onDraw allocates nothing.
 */
package app.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

import net.ralmero.DisplayUtils;

/**
 * 设置页「原图」说明气泡（顶部带小三角）。
 */
public final class TipBubbleView extends TextView {
    public final Paint backgroundPaint;
    public final Paint borderPaint;
    public final RectF bubbleRect;
    public final Path arrowPath;

    public TipBubbleView(Context context) {
        super(context);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#F01F1F1F"));
        fillPaint.setStyle(Paint.Style.FILL);
        backgroundPaint = fillPaint;
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.parseColor("#4DFFFFFF"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth((float)DisplayUtils.dpToPx(context, 1));
        borderPaint = strokePaint;
        bubbleRect = new RectF();
        arrowPath = new Path();
        setGravity(Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);
        DisplayUtils.setTextSizeSp(this, 14);
        // The 12dp top padding clears the 10dp arrow, so the text starts inside the rounded body.
        setPadding(
            DisplayUtils.dpToPx(context, 18),
            DisplayUtils.dpToPx(context, 12),
            DisplayUtils.dpToPx(context, 18),
            DisplayUtils.dpToPx(context, 2)
        );
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float arrowHalfWidth = DisplayUtils.dpToPx(getContext(), 9f);
        float arrowHeight = DisplayUtils.dpToPx(getContext(), 10f);
        float cornerRadius = DisplayUtils.dpToPx(getContext(), 8f);
        float width = (float)getWidth();
        float centerX = width / (float)2;
        Paint stroke = borderPaint;
        // Insetting by half the stroke keeps the border fully inside the view. For example, at
        // density 2 the stroke is 2px, so left is 1 and top is 20 + 1 = 21.
        float left = stroke.getStrokeWidth() / (float)2;
        float halfStroke = stroke.getStrokeWidth() / (float)2;
        float top = arrowHeight + halfStroke;
        float right = (float)getWidth() - borderPaint.getStrokeWidth() / (float)2;
        float bottom = (float)getHeight() - borderPaint.getStrokeWidth() / (float)2;
        bubbleRect.set(left, top, right, bottom);
        arrowPath.reset();
        // The arrow's base sits on the body's top edge and its tip at y 0; a 300px-wide view at
        // density 2 gives a base from x 132 to 168 with the tip at 150.
        arrowPath.moveTo(centerX - arrowHalfWidth, bubbleRect.top);
        arrowPath.lineTo(centerX, (float)0);
        arrowPath.lineTo(centerX + arrowHalfWidth, bubbleRect.top);
        arrowPath.close();
        // Both fills are drawn before both outlines, and the text is drawn last, so the border
        // stays visible over the body and the text sits over everything.
        canvas.drawPath(arrowPath, backgroundPaint);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawPath(arrowPath, borderPaint);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, borderPaint);
        super.onDraw(canvas);
    }
}
