// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter of GPUImage, with the
// fields the app's VitaContrastFilter uses made visible: contrast around mid grey (1 = unchanged).
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

public class GPUImageContrastFilter extends GPUImageFilter {

    public static final String CONTRAST_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float contrast;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4((color.rgb - 0.5) * contrast + 0.5, color.a);\n"
            + "}";

    /**
     * Starts at 1, which leaves the image unchanged, whereas GPUImage's no-argument constructor
     * sets 1.2.
     */
    protected float contrast = 1f;
    protected int contrastLocation = -1;

    public GPUImageContrastFilter() {
        super(NO_FILTER_VERTEX_SHADER, CONTRAST_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(contrastLocation, contrast);
    }
}
