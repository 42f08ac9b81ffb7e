// Stands for jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil of GPUImage. Written from
// the app's callers: texture coordinates for the GPUImageRenderer.CUBE corners (bottom-left,
// bottom-right, top-left, top-right) that show a bitmap-uploaded texture upright, turned clockwise
// by the rotation, then mirrored.
package jp.co.cyberagent.android.gpuimage.util;

public final class TextureRotationUtil {

    /** Corner order matches CUBE; texture row t = 0 is the bitmap's top row. */
    private static final float[] NORMAL = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] ROTATED_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] source;
        switch (rotation) {
            case ROTATION_90:
                source = ROTATED_90;
                break;
            case ROTATION_180:
                source = ROTATED_180;
                break;
            case ROTATION_270:
                source = ROTATED_270;
                break;
            default:
                source = NORMAL;
                break;
        }
        float[] result = source.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = 1f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1f - result[i + 1];
            }
        }
        return result;
    }
}
