/*
 * Writes one captured frame to storage in a single synchronous call to save. The processed photo
 * passes through filter, mirror, rotation, frame composition and timestamp stages and is then
 * stored, after which the original image and the live videos are saved according to the user's
 * settings. All outputs share one millisecond timestamp in their names, and a capture record is
 * written only when the processed photo was saved. Any throwable is caught, so the caller gets a
 * CaptureSaveResult instead of an exception.
 */
package app.camera;

import android.graphics.Bitmap;

import app.common.ImageSaver;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.album.RoliAlbumRepository;
import com.welrinix.camera.camera.CameraAutoFrameSpec;
import com.welrinix.camera.camera.CameraFrameComposeResult;
import com.welrinix.camera.camera.CameraUiState;
import com.welrinix.camera.camera.RoliAspectRatio;
import com.welrinix.camera.camera.RoliCameraItem;
import com.welrinix.camera.camera.RoliCapturedFrame;
import com.welrinix.camera.camera.RoliLensFacing;
import com.welrinix.camera.settings.RoliSettingsStore;

import java.io.File;

import kotlin.Result;
import kotlin.ResultKt;

/**
 * Saves one capture, on the IO dispatcher: the processed photo, optionally the original and the
 * live videos. It reports which of these were saved as a CaptureSaveResult.
 */
public final class CapturePhotoSaver {
    /**
     * Snapshot of the UI state that supplies the lens, filter, aspect ratio and selected camera,
     * and is passed along to the capture record.
     */
    public final CameraUiState state;
    public final MainActivity activity;
    public final RoliCapturedFrame frame;
    /**
     * Recorded live video, or null when there is none; null skips both video exports and records
     * no video name.
     */
    public final File file;
    /**
     * Rotation code passed to the mirror and rotate helpers; the value 2 is one of the cases that
     * triggers rotating before frame composition.
     */
    public final int orientation;

    public CapturePhotoSaver(CameraUiState state, MainActivity activity, RoliCapturedFrame frame, File file, int orientation) {
        this.state = state;
        this.activity = activity;
        this.frame = frame;
        this.file = file;
        this.orientation = orientation;
    }

    public final CaptureSaveResult save() {
        Object outcome;
        try {
            long timestamp = System.currentTimeMillis();
            // Every output name comes from one timestamp, so the files of a capture share a stem;
            // for example, 42 gives Roli_42.png, Roli_42_original.png, Roli_42_live_effect.mp4 and
            // Roli_42_live_original.mp4.
            String albumFileName = "Roli_" + timestamp;
            String photoName = albumFileName.concat(".png");
            String originalName = albumFileName.concat("_original.png");
            String liveEffectName = albumFileName.concat("_live_effect.mp4");
            String liveOriginalName = albumFileName.concat("_live_original.mp4");
            RoliSettingsStore store = RoliSettingsStore.INSTANCE;
            boolean autoSaveToAlbum = store.getAutoSaveToAlbum();
            boolean saveOriginal = store.getSaveOriginal();
            // Mirroring applies only to front-lens captures with the front-mirror setting on, and
            // the same flag is used for the photo, the original and the live effect export.
            boolean mirror = this.state.getLensFacing() == RoliLensFacing.FRONT && store.getFrontCameraMirror();
            BitmapFilterApplier filterApplier = new BitmapFilterApplier(this.activity, this.state);
            // The filter applier is kept only when the toy camera is selected; otherwise the
            // frame's filtered bitmap is used as it is.
            if (!MainActivity.isToyCameraSelected(this.activity, this.state)) {
                filterApplier = null;
            }
            Bitmap source;
            // With the applier, the unfiltered original is preferred so the filter is not applied
            // twice; without it, the filtered bitmap is preferred. Each choice falls back to the
            // other, and if both are null no photo is saved.
            if (filterApplier != null) {
                source = this.frame.getOriginal();
                if (source == null) {
                    source = this.frame.getFiltered();
                }
            } else {
                source = this.frame.getFiltered();
                if (source == null) {
                    source = this.frame.getOriginal();
                }
            }
            boolean photoSaved;
            boolean savedToAlbum;
            if (source != null) {
                Bitmap filtered = filterApplier != null ? filterApplier.applyFilter(source) : source;
                Bitmap mirrored = mirror ? MainActivity.mirrorBitmap(this.activity, filtered, this.orientation) : filtered;
                CameraAutoFrameSpec autoFrame;
                // With an applicable auto frame the rotation is done before composing instead of after it.
                boolean preRotate = this.frame.getFiltered() != null
                        && (autoFrame = this.state.getFilter().getAutoFrame()) != null
                        && autoFrame.hasFrameFor(this.state.getAspectRatio())
                        && (this.orientation == 2 || this.state.getAspectRatio() == RoliAspectRatio.RATIO_1_1);
                Bitmap rotated = preRotate ? MainActivity.rotateBitmap(this.activity, mirrored, this.orientation) : mirrored;
                CameraFrameComposeResult composed;
                // Composition runs only when the frame arrived filtered; otherwise the bitmap is
                // wrapped with a null content rect.
                if (this.frame.getFiltered() != null) {
                    composed = this.activity.getFrameComposer().composeResult(rotated, this.state.getFilter(), this.state.getAspectRatio());
                } else {
                    composed = new CameraFrameComposeResult(rotated, null);
                }
                Bitmap composedBitmap = composed.getBitmap();
                // Rotation happens exactly once: if it was done before composing, this final pass
                // rotates by 0.
                int remainingRotation = preRotate ? 0 : this.orientation;
                Bitmap finalRotated = MainActivity.rotateBitmap(this.activity, composedBitmap, remainingRotation);
                // The content rect is mapped through the same remaining rotation using the
                // composed size before rotation, so the timestamp lines up with the content in the
                // final bitmap.
                Bitmap decorated = this.activity.drawTimestamp(finalRotated, this.state, timestamp,
                        MainActivity.rotateRect(this.activity, composed.getContentRect(), composedBitmap.getWidth(), composedBitmap.getHeight(), remainingRotation));
                // The app album always receives the photo; the system album receives it only when
                // auto-save is on.
                RoliAlbumRepository.INSTANCE.saveAppPhoto(this.activity, decorated, photoName);
                if (autoSaveToAlbum) {
                    ImageSaver.saveToSystemAlbum(this.activity, decorated, photoName);
                    savedToAlbum = true;
                } else {
                    savedToAlbum = false;
                }
                // Each intermediate is recycled only when it is a new bitmap and not the stage it came from.
                if (decorated != finalRotated && decorated != null) {
                    decorated.recycle();
                }
                if (finalRotated != composedBitmap && finalRotated != null) {
                    finalRotated.recycle();
                }
                if (composedBitmap != rotated && composedBitmap != null) {
                    composedBitmap.recycle();
                }
                if (rotated != mirrored && rotated != null) {
                    rotated.recycle();
                }
                if (mirrored != filtered && mirrored != null) {
                    mirrored.recycle();
                }
                if (filtered != source && filtered != null) {
                    filtered.recycle();
                }
                photoSaved = true;
            } else {
                photoSaved = false;
                savedToAlbum = false;
            }
            boolean originalSaved;
            Bitmap original = this.frame.getOriginal();
            // The original is mirrored like the photo but rotated by the full orientation, with no
            // composing or timestamp, and it goes to both albums whatever the auto-save setting.
            if (original != null && saveOriginal) {
                Bitmap mirroredOriginal = mirror ? MainActivity.mirrorBitmap(this.activity, original, this.orientation) : original;
                Bitmap rotatedOriginal = MainActivity.rotateBitmap(this.activity, mirroredOriginal, this.orientation);
                RoliAlbumRepository.INSTANCE.saveAppPhoto(this.activity, rotatedOriginal, originalName);
                ImageSaver.saveToSystemAlbum(this.activity, rotatedOriginal, originalName);
                if (rotatedOriginal != mirroredOriginal && rotatedOriginal != null) {
                    rotatedOriginal.recycle();
                }
                if (mirroredOriginal != original && mirroredOriginal != null) {
                    mirroredOriginal.recycle();
                }
                originalSaved = true;
            } else {
                originalSaved = false;
            }
            File file = this.file;
            // The effect video is exported only with auto-save on and the original video only with
            // save-original on; both need a recorded file.
            boolean liveEffectSaved = file != null && autoSaveToAlbum
                    ? MainActivity.exportLiveVideo(this.activity, file, liveEffectName, this.state, timestamp, mirror) : false;
            boolean liveOriginalSaved = file != null && saveOriginal
                    ? RoliAlbumRepository.INSTANCE.saveVideoToSystemAlbum(this.activity, file, liveOriginalName) : false;
            if (photoSaved) {
                RoliAlbumRepository repository = RoliAlbumRepository.INSTANCE;
                RoliCameraItem selectedCamera = this.state.getSelectedCamera();
                // The record names the original only if it was saved.
                String recordedOriginal = originalSaved ? originalName : null;
                String videoName = file != null ? file.getName() : null;
                repository.recordCapture(this.activity, photoName, selectedCamera, recordedOriginal, videoName, this.state, timestamp);
            }
            // The first flag marks a completed run, and the fifth only that a video file existed,
            // not that a video was saved.
            outcome = new CaptureSaveResult(true, photoSaved, savedToAlbum, originalSaved, file != null, liveEffectSaved, liveOriginalSaved);
        } catch (Throwable unused) {
            // Catching Throwable also turns errors such as OutOfMemoryError during bitmap work
            // into a failure result.
            outcome = ResultKt.createFailure(unused);
        }
        // Any failure is reported as a result with every flag cleared.
        CaptureSaveResult failed = new CaptureSaveResult(false, false, false, false, false, false, false);
        return outcome instanceof Result.Failure ? failed : (CaptureSaveResult) outcome;
    }
}
