// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter of GPUImage (the
// config name "AlphaBlendFilter"): lays the second texture over the input by its alpha times the mix.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageAlphaBlendFilter extends GPUImageMixBlendFilter {

    public static final String ALPHA_BLEND_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float mixturePercent;\n"
            + "void main() {\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 over = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, over.rgb, over.a * mixturePercent), base.a);\n"
            + "}";

    public GPUImageAlphaBlendFilter() {
        super(ALPHA_BLEND_FRAGMENT_SHADER, 1f);
    }
}
