// Stands for jp.co.cyberagent.android.gpuimage.GPUImageRenderer of the modified GPUImage; the app
// reads only its full-screen quad, CUBE (vertex order bottom-left, bottom-right, top-left, top-right).
package jp.co.cyberagent.android.gpuimage;

public final class GPUImageRenderer {
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GPUImageRenderer() {
    }
}
