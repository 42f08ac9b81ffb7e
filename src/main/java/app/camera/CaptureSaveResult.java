/*
 * Immutable value holding seven save flags, with equals, hashCode and toString defined over all of
 * them in declaration order.
 */
package app.camera;

/** Result of saving a captured photo/live/original-live set; records per-output success
 *  flags plus the overall success. */
public final class CaptureSaveResult {

    public final boolean success;
    public final boolean appAlbum;
    public final boolean systemAlbum;
    public final boolean keepOriginal;
    public final boolean livePhoto;
    public final boolean savedSystemLiveVideo;
    public final boolean savedOriginalLiveVideo;

    public CaptureSaveResult(final boolean success, final boolean appAlbum, final boolean systemAlbum, final boolean keepOriginal, final boolean livePhoto, final boolean savedSystemLiveVideo, final boolean savedOriginalLiveVideo) {
        this.success = success;
        this.appAlbum = appAlbum;
        this.systemAlbum = systemAlbum;
        this.keepOriginal = keepOriginal;
        this.livePhoto = livePhoto;
        this.savedSystemLiveVideo = savedSystemLiveVideo;
        this.savedOriginalLiveVideo = savedOriginalLiveVideo;
    }

    @Override
    public final boolean equals(final Object o) {
        // Identical references are equal at once. Any other object must be a CaptureSaveResult
        // whose seven flags all match; null or another type is unequal.
        if (this != o) {
            if (o instanceof CaptureSaveResult) {
                final CaptureSaveResult captureSaveResult = (CaptureSaveResult)o;
                if (this.success != captureSaveResult.success || this.appAlbum != captureSaveResult.appAlbum || this.systemAlbum != captureSaveResult.systemAlbum || this.keepOriginal != captureSaveResult.keepOriginal || this.livePhoto != captureSaveResult.livePhoto || this.savedSystemLiveVideo != captureSaveResult.savedSystemLiveVideo || this.savedOriginalLiveVideo != captureSaveResult.savedOriginalLiveVideo) {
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
        // Each step multiplies the running value by 31 and adds the next flag's Boolean.hashCode,
        // which is 1231 for true and 1237 for false; int overflow wraps silently. Example for the
        // first two flags both true: 1231 * 31 + 1231 = 39392.
        final int combined = (((((Boolean.hashCode(this.success) * 31 + Boolean.hashCode(this.appAlbum)) * 31 + Boolean.hashCode(this.systemAlbum)) * 31 + Boolean.hashCode(this.keepOriginal)) * 31 + Boolean.hashCode(this.livePhoto)) * 31 + Boolean.hashCode(this.savedSystemLiveVideo)) * 31;
        // The last flag is added after the final multiplication by 31, so it is the only term not
        // multiplied again.
        return Boolean.hashCode(this.savedOriginalLiveVideo) + combined;
    }

    @Override
    public final String toString() {
        // Lists every flag by name, so the text changes if a field is added or renamed.
        return "CaptureSaveResult(success=" + this.success + ", appAlbum=" + this.appAlbum + ", systemAlbum=" + this.systemAlbum + ", keepOriginal=" + this.keepOriginal + ", livePhoto=" + this.livePhoto + ", savedSystemLiveVideo=" + this.savedSystemLiveVideo + ", savedOriginalLiveVideo=" + this.savedOriginalLiveVideo + ")";
    }
}
