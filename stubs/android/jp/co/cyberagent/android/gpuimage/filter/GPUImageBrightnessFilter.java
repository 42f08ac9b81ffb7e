// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter of GPUImage (the
// config name "GPUImageBrightnessFilter", key "brightness"): adds brightness (0 = unchanged) to every channel.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import java.util.Map;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    public static final String BRIGHTNESS_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float brightness;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n"
            + "}";

    /**
     * Starts at 0 and changes only through injectParams. This stub has no setBrightness, which
     * GPUImage's class offers, and it sends the value as a uniform on every draw.
     */
    private float brightness;
    private int brightnessLocation = -1;

    public GPUImageBrightnessFilter() {
        super(NO_FILTER_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
    }

    @Override
    public void injectParams(Map<String, Object> params) {
        super.injectParams(params);
        Object value = params == null ? null : params.get("brightness");
        if (value != null) {
            try {
                brightness = Float.parseFloat(value.toString());
            } catch (NumberFormatException ignored) {
                // an unparsable value keeps the current brightness
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(brightnessLocation, brightness);
    }
}
