package app.camera;

import app.io.HashCombiner;

/** Result of saving a captured photo/live/original-live set; records per-output success
 *  flags plus the overall success. */
public final class CaptureSaveResult {

    /**
     * success is stored on its own and is not derived from the six per-output flags.
     */
    public final boolean success;
    public final boolean savedAppPhoto;
    public final boolean savedSystemPhoto;
    public final boolean savedOriginal;
    public final boolean savedLiveVideo;
    public final boolean savedSystemLiveVideo;
    public final boolean savedOriginalLiveVideo;

    public CaptureSaveResult(final boolean success, final boolean savedAppPhoto, final boolean savedSystemPhoto, final boolean savedOriginal, final boolean savedLiveVideo, final boolean savedSystemLiveVideo, final boolean savedOriginalLiveVideo) {
        this.success = success;
        this.savedAppPhoto = savedAppPhoto;
        this.savedSystemPhoto = savedSystemPhoto;
        this.savedOriginal = savedOriginal;
        this.savedLiveVideo = savedLiveVideo;
        this.savedSystemLiveVideo = savedSystemLiveVideo;
        this.savedOriginalLiveVideo = savedOriginalLiveVideo;
    }

    @Override
    public final boolean equals(final Object o) {
        // Identical references are equal at once. Otherwise all seven flags must match.
        if (this != o) {
            if (o instanceof CaptureSaveResult) {
                final CaptureSaveResult captureSaveResult = (CaptureSaveResult)o;
                if (this.success != captureSaveResult.success || this.savedAppPhoto != captureSaveResult.savedAppPhoto || this.savedSystemPhoto != captureSaveResult.savedSystemPhoto || this.savedOriginal != captureSaveResult.savedOriginal || this.savedLiveVideo != captureSaveResult.savedLiveVideo || this.savedSystemLiveVideo != captureSaveResult.savedSystemLiveVideo || this.savedOriginalLiveVideo != captureSaveResult.savedOriginalLiveVideo) {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Flags are folded in declaration order with multiplier 31, and the last flag is added
        // without a multiplier. Any field added to equals must also be folded in here.
        final int combined = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(Boolean.hashCode(this.success) * 31, 31, this.savedAppPhoto), 31, this.savedSystemPhoto), 31, this.savedOriginal), 31, this.savedLiveVideo), 31, this.savedSystemLiveVideo);
        return Boolean.hashCode(this.savedOriginalLiveVideo) + combined;
    }

    @Override
    public final String toString() {
        // Lists every flag in declaration order.
        return "CaptureSaveResult(success=" + this.success + ", savedAppPhoto=" + this.savedAppPhoto + ", savedSystemPhoto=" + this.savedSystemPhoto + ", savedOriginal=" + this.savedOriginal + ", savedLiveVideo=" + this.savedLiveVideo + ", savedSystemLiveVideo=" + this.savedSystemLiveVideo + ", savedOriginalLiveVideo=" + this.savedOriginalLiveVideo + ")";
    }
}
