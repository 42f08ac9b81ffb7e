/*
 * Processes one camera frame: an optional horizontal flip, a crop to the current aspect ratio,
 * filtering through BitmapFilterApplier, and composition by the activity's frame composer. It then
 * writes the composed content rect and the composed size into two shared holders, in the Rect and
 * Pair forms FrameRenderCallback reads. Intermediate bitmaps that it does not return are recycled.
 */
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
    public final Bitmap invoke(final Bitmap bitmap, final Long frameTime) {
        frameTime.getClass();
        bitmap.getClass();
        Bitmap oriented;
        // preScale(-1, 1) flips the frame left to right. The flipped copy is a new bitmap owned
        // here and is recycled below.
        if (this.mirrored) {
            final Matrix matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            oriented.getClass();
        }
        else {
            oriented = bitmap;
        }
        final Bitmap cropToAspect = MainActivity.cropToRatio(oriented, this.uiState.getAspectRatio().getWidthRatio(), this.uiState.getAspectRatio().getHeightRatio());
        Bitmap filter = this.filterApplier.applyFilter(cropToAspect);
        final CameraFrameComposeResult composeResult = this.activity.getFrameComposer().composeResult(filter, this.uiState.getFilter(), this.uiState.getAspectRatio());
        final Bitmap composed = composeResult.getBitmap();
        final Rect contentRect = composeResult.getContentRect();
        // A copy of the content rect is stored, or null when the compose result has none.
        this.rectHolder.element = contentRect != null ? new Rect(contentRect) : null;
        this.sizeHolder.element = new Pair<>(composed.getWidth(), composed.getHeight());
        // Recycle intermediate bitmaps that are neither the input frame nor the result
        if (oriented == bitmap) {
            oriented = null;
        }
        if (oriented != null) {
            oriented.recycle();
        }
        // The crop is recycled only when it is a different bitmap from the input, the filtered
        // output and the composed result.
        if (cropToAspect != bitmap && cropToAspect != filter && cropToAspect != composed) {
            cropToAspect.recycle();
        }
        // applyFilter returns its input when filtering is off or fails, so filter may be the crop
        // itself. That case, and filter being the composed result, are skipped.
        if (filter == cropToAspect || filter == composed) {
            filter = null;
        }
        if (filter != null) {
            filter.recycle();
        }
        return composed;
    }
}
