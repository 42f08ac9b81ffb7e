// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter of the modified
// GPUImage (with the opacity constructor the app calls): screens the second texture over the input.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    public static final String SCREEN_BLEND_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float opacity;\n"
            + "void main() {\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 over = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    vec3 screen = 1.0 - (1.0 - base.rgb) * (1.0 - over.rgb);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, screen, opacity), base.a);\n"
            + "}";

    private final float opacity;
    private int opacityLocation = -1;

    public GPUImageScreenBlendFilter(float opacity) {
        super(SCREEN_BLEND_FRAGMENT_SHADER);
        this.opacity = opacity;
    }

    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(opacityLocation, opacity);
    }
}
