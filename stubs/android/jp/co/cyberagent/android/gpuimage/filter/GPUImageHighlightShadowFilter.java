// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter of GPUImage,
// with the fields the app's Vita filters use made visible and a (vertex, fragment) constructor:
// shadows above 0 lift the darks, highlights below 1 pull the brights down.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

    /**
     * The tone curve here is a smoothstep lift of the darks and pull of the brights, while
     * GPUImage's own shader uses pow-based shadow and highlight curves, so the same settings give
     * different tones.
     */
    public static final String HIGHLIGHT_SHADOW_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float shadows;\n"
            + "uniform float highlights;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    float lift = shadows * (1.0 - smoothstep(0.0, 0.5, luma)) * 0.5;\n"
            + "    float pull = (1.0 - highlights) * smoothstep(0.5, 1.0, luma) * 0.5;\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + lift - pull, 0.0, 1.0), color.a);\n"
            + "}";

    protected float shadows = 0f;
    protected float highlights = 1f;
    protected int shadowsLocation = -1;
    protected int highlightsLocation = -1;

    public GPUImageHighlightShadowFilter() {
        this(NO_FILTER_VERTEX_SHADER, HIGHLIGHT_SHADOW_FRAGMENT_SHADER);
    }

    public GPUImageHighlightShadowFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(shadowsLocation, shadows);
        GLES20.glUniform1f(highlightsLocation, highlights);
    }
}
