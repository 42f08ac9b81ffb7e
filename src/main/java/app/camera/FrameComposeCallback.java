package app.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.camera.CameraFrameComposeResult;
import com.welrinix.camera.camera.CameraUiState;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/** Two-arg frame callback: mirrors the frame if needed, crops it to the aspect ratio, applies the
 *  filter and composes it, stores the content rect and size in the two holders and recycles the
 *  intermediate bitmaps. */
public final class FrameComposeCallback implements Function2<Bitmap, Long, Bitmap> {

    public final boolean mirrored;
    public final MainActivity activity;
    public final CameraUiState uiState;
    public final BitmapFilterApplier filterApplier;
    public final Ref.ObjectRef rectHolder;
    public final Ref.ObjectRef sizeHolder;

    public FrameComposeCallback(final boolean mirrored, final MainActivity activity, final CameraUiState uiState, final BitmapFilterApplier filterApplier, final Ref.ObjectRef rectHolder, final Ref.ObjectRef sizeHolder) {
        this.mirrored = mirrored;
        this.activity = activity;
        this.uiState = uiState;
        this.filterApplier = filterApplier;
        this.rectHolder = rectHolder;
        this.sizeHolder = sizeHolder;
    }

    @Override
    public final Bitmap invoke(final Bitmap bitmap, final Long o2) {
        ((Long)o2).getClass();
        bitmap.getClass();
        Bitmap bitmap2;
        if (this.mirrored) {
            final Matrix matrix = new Matrix();
            // A scale of (-1, 1) flips the frame horizontally. A new bitmap is created, and the
            // input frame is kept.
            matrix.preScale(-1.0f, 1.0f);
            final Bitmap bitmap3 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap3.getClass();
            bitmap2 = bitmap3;
        }
        else {
            bitmap2 = bitmap;
        }
        final Bitmap cropToAspect = MainActivity.cropToRatio(bitmap2, this.uiState.getAspectRatio().getWidthRatio(), this.uiState.getAspectRatio().getHeightRatio());
        Bitmap filter = this.filterApplier.applyFilter(cropToAspect);
        final CameraFrameComposeResult composeResult = this.activity.getFrameComposer().composeResult(filter, this.uiState.getFilter(), this.uiState.getAspectRatio());
        final Bitmap bitmap4 = composeResult.getBitmap();
        final Rect contentRect = composeResult.getContentRect();
        // Stores a separate Rect, so later changes to the compose result's rect do not reach
        // FrameRenderCallback.
        final Rect rect = contentRect != null ? new Rect(contentRect) : null;
        this.rectHolder.element = rect;
        // The composed bitmap's size is stored so FrameRenderCallback can scale the rect to the
        // bitmap it receives. That callback reads both holders and then clears them.
        this.sizeHolder.element = new Pair<>(bitmap4.getWidth(), bitmap4.getHeight());
        // Recycle intermediate bitmaps that are neither the input frame nor the result
        if (bitmap2 == bitmap) {
            bitmap2 = null;
        }
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        final Bitmap bitmap6;
        // Each intermediate bitmap is recycled only if it is not the input frame and not the
        // returned bitmap. cropToAspect and applyFilter may return their input unchanged.
        if (cropToAspect != bitmap && cropToAspect != filter && cropToAspect != bitmap4) {
            bitmap6 = cropToAspect;
        }
        else {
            bitmap6 = null;
        }
        if (bitmap6 != null) {
            bitmap6.recycle();
        }
        if (filter == cropToAspect || filter == bitmap4) {
            filter = null;
        }
        if (filter != null) {
            filter.recycle();
        }
        // The caller receives the composed bitmap and must not expect the input frame to have been
        // recycled.
        return bitmap4;
    }
}
