// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter of GPUImage, with
// the fields the app's ColorMatrixFilter assigns made visible: the colour times a 4x4 matrix, mixed
// with the original by intensity.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    public static final String COLOR_MATRIX_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform mat4 colorMatrix;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = mix(color, color * colorMatrix, intensity);\n"
            + "}";

    /**
     * This stub has no setIntensity or setColorMatrix, unlike GPUImage's class. These fields are
     * read on every draw, so a value assigned to them directly shows from the next frame.
     */
    protected float intensity = 1f;
    protected float[] colorMatrix = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    private int colorMatrixLocation = -1;
    private int intensityLocation = -1;

    public GPUImageColorMatrixFilter() {
        super(NO_FILTER_VERTEX_SHADER, COLOR_MATRIX_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        colorMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrix, 0);
        GLES20.glUniform1f(intensityLocation, intensity);
    }
}
