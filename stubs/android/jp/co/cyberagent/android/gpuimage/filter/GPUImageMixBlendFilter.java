// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter of GPUImage: a
// two-input blend with a mix amount (config key "mix") in the uniform mixturePercent.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import java.util.Map;

public class GPUImageMixBlendFilter extends GPUImageTwoInputFilter {

    private float mix;
    private int mixLocation = -1;

    public GPUImageMixBlendFilter(String fragmentShader, float mix) {
        super(fragmentShader);
        this.mix = mix;
    }

    @Override
    public void onInit() {
        super.onInit();
        mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void injectParams(Map<String, Object> params) {
        super.injectParams(params);
        Object value = params == null ? null : params.get("mix");
        if (value != null) {
            try {
                mix = Float.parseFloat(value.toString());
            } catch (NumberFormatException ignored) {
                // an unparsable value keeps the current mix
            }
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(mixLocation, mix);
    }
}
