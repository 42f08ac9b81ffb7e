package app.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.CameraUiState;

/** Frame-render callback: scales the stored content rect from the stored size to this bitmap's
 *  size, clears both holders and draws the timestamp onto the bitmap. */
public final class FrameRenderCallback implements k6.p_2 {
    public final MainActivity activity;
    public final l6.m rectHolder;
    public final l6.m sizeHolder;
    public final CameraUiState uiState;
    public final long timeOffset;

    public FrameRenderCallback(final MainActivity activity, final l6.m rectHolder, final l6.m sizeHolder, final CameraUiState uiState, final long timeOffset) {
        this.activity = activity;
        this.rectHolder = rectHolder;
        this.sizeHolder = sizeHolder;
        this.uiState = uiState;
        this.timeOffset = timeOffset;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Bitmap p = (Bitmap)o;
        final long longValue = (Long)o2;
        final int i = MainActivity.INSTANCE;
        p.getClass();
        final Rect rect = (Rect)this.rectHolder.a;
        final y5.d keyValue = (y5.d)this.sizeHolder.a;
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
            final int intValue = ((Number)keyValue.a).intValue();
            final int intValue2 = ((Number)keyValue.b).intValue();
            // Non-positive sizes leave the rect unscaled, which avoids dividing by zero.
            if (intValue <= 0 || intValue2 <= 0 || width <= 0 || height <= 0) {
                obj = new Rect(rect);
            }
            else if (intValue == width && intValue2 == height) {
                obj = new Rect(rect);
            }
            else {
                // Example: stored size 1000x750 and bitmap size 2000x1500 give n = 2 and n2 = 2,
                // so rect.left 100 is passed to q as 200.0f.
                final float n = width / (float)intValue;
                final float n2 = height / (float)intValue2;
                obj = new Rect(y4.e_2.q(rect.left * n), y4.e_2.q(rect.top * n2), y4.e_2.q(rect.right * n), y4.e_2.q(rect.bottom * n2));
            }
        }
        // Both holders are cleared so the next frame cannot reuse a stale rect or size.
        this.rectHolder.a = null;
        this.sizeHolder.a = null;
        // The timestamp drawn is timeOffset plus the frame time passed as the second argument.
        return this.activity.drawTimestamp(p, this.uiState, this.timeOffset + longValue, obj);
    }
}
