/*
 * Reads the content rect and size stored by the compose step and rescales the rect to this
 * bitmap's size. It then empties both holders and draws the timestamp onto the bitmap at
 * timeOffset plus the frame time.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.CameraUiState;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;

/** Frame-render callback: scales the stored content rect from the stored size to this bitmap's
 *  size, clears both holders and draws the timestamp onto the bitmap. */
public final class FrameRenderCallback implements Function2<Bitmap, Long, Bitmap> {
    public final MainActivity activity;
    public final Ref.ObjectRef rectHolder;
    public final Ref.ObjectRef sizeHolder;
    public final CameraUiState uiState;
    public final long timeOffset;

    public FrameRenderCallback(final MainActivity activity, final Ref.ObjectRef rectHolder, final Ref.ObjectRef sizeHolder, final CameraUiState uiState, final long timeOffset) {
        this.activity = activity;
        this.rectHolder = rectHolder;
        this.sizeHolder = sizeHolder;
        this.uiState = uiState;
        this.timeOffset = timeOffset;
    }

    @Override
    public final Bitmap invoke(final Bitmap bitmap, final Long frameTime) {
        bitmap.getClass();
        final Rect rect = (Rect)this.rectHolder.element;
        final Pair storedSize = (Pair)this.sizeHolder.element;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Rect scaledRect;
        // With no stored rect, null is passed on to drawTimestamp; a rect without a stored size is
        // copied unscaled.
        if (rect == null) {
            scaledRect = null;
        }
        else if (storedSize == null) {
            scaledRect = new Rect(rect);
        }
        else {
            final int storedWidth = ((Number)storedSize.getFirst()).intValue();
            final int storedHeight = ((Number)storedSize.getSecond()).intValue();
            // Non-positive sizes on either side would give a meaningless scale or divide by zero,
            // so the rect is copied unscaled.
            if (storedWidth <= 0 || storedHeight <= 0 || width <= 0 || height <= 0) {
                scaledRect = new Rect(rect);
            }
            else if (storedWidth == width && storedHeight == height) {
                // Matching sizes mean a scale of 1, so the copy is taken directly.
                scaledRect = new Rect(rect);
            }
            else {
                // Example: stored size 1000x750 and bitmap size 2000x1500 give scaleX = 2 and
                // scaleY = 2, so rect.left 100 is passed to roundToInt as 200.0f.
                final float scaleX = width / (float)storedWidth;
                final float scaleY = height / (float)storedHeight;
                scaledRect = new Rect(MathKt.roundToInt(rect.left * scaleX), MathKt.roundToInt(rect.top * scaleY), MathKt.roundToInt(rect.right * scaleX), MathKt.roundToInt(rect.bottom * scaleY));
            }
        }
        // Both holders are cleared after each read, so a later frame sees null unless the compose
        // step stores new values first.
        this.rectHolder.element = null;
        this.sizeHolder.element = null;
        // frameTime is unboxed here, so a null Long throws NullPointerException. The sum is the
        // time handed to drawTimestamp along with the scaled rect.
        return this.activity.drawTimestamp(bitmap, this.uiState, this.timeOffset + frameTime, scaledRect);
    }
}
