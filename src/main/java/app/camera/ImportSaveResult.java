/*
 * Immutable pair of import counts with value equality over both fields.
 */
package app.camera;

/** Result of saving imported items; tracks success/total counts. */
public final class ImportSaveResult {

    public final int successCount;
    public final int totalCount;

    public ImportSaveResult(final int successCount, final int totalCount) {
        this.successCount = successCount;
        this.totalCount = totalCount;
    }

    @Override
    public final boolean equals(final Object o) {
        // The int flag starts at 1 and drops to 0 only when totalCount differs, so identity
        // returns true and equal counts return true.
        int totalCount = 1;
        if (this != o) {
            if (!(o instanceof ImportSaveResult)) {
                return false;
            }
            final ImportSaveResult importSaveResult = (ImportSaveResult)o;
            if (this.successCount != importSaveResult.successCount) {
                return false;
            }
            if (this.totalCount != importSaveResult.totalCount) {
                totalCount = 0;
            }
            return totalCount != 0;
        }
        return totalCount != 0;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself. Example: successCount 3 and totalCount 5 hash
        // to 3 * 31 + 5 = 98.
        return Integer.hashCode(this.successCount) * 31 + Integer.hashCode(this.totalCount);
    }

    @Override
    public final String toString() {
        return "ImportSaveResult(successCount=" + this.successCount + ", totalCount=" + this.totalCount + ")";
    }
}
