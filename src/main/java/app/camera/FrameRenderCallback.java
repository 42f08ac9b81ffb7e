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
    public final Bitmap invoke(final Bitmap p, final Long o2) {
        final long longValue = o2;
        p.getClass();
        final Rect rect = (Rect)this.rectHolder.element;
        final Pair keyValue = (Pair)this.sizeHolder.element;
        final int width = p.getWidth();
        final int height = p.getHeight();
        Rect obj;
        // With no stored rect, drawTimestamp receives null.
        if (rect == null) {
            obj = null;
        }
        else if (keyValue == null) {
            obj = new Rect(rect);
        }
        else {
            final int intValue = ((Number)keyValue.getFirst()).intValue();
            final int intValue2 = ((Number)keyValue.getSecond()).intValue();
            // Non-positive sizes leave the rect unscaled, which avoids dividing by zero.
            if (intValue <= 0 || intValue2 <= 0 || width <= 0 || height <= 0) {
                obj = new Rect(rect);
            }
            else if (intValue == width && intValue2 == height) {
                obj = new Rect(rect);
            }
            else {
                // Example: stored size 1000x750 and bitmap size 2000x1500 give n = 2 and n2 = 2,
                // so rect.left 100 is passed to roundToInt as 200.0f.
                final float n = width / (float)intValue;
                final float n2 = height / (float)intValue2;
                obj = new Rect(MathKt.roundToInt(rect.left * n), MathKt.roundToInt(rect.top * n2), MathKt.roundToInt(rect.right * n), MathKt.roundToInt(rect.bottom * n2));
            }
        }
        // Both holders are cleared so the next frame cannot reuse a stale rect or size.
        this.rectHolder.element = null;
        this.sizeHolder.element = null;
        // The timestamp drawn is timeOffset plus the frame time passed as the second argument.
        return this.activity.drawTimestamp(p, this.uiState, this.timeOffset + longValue, obj);
    }
}
