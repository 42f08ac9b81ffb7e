// Stands for jp.co.cyberagent.android.gpuimage.util.Rotation of GPUImage: the four quarter turns.
package jp.co.cyberagent.android.gpuimage.util;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
