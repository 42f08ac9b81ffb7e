/*
 * Blurs flat areas while largely keeping detailed ones. The fragment shader averages each pixel
 * with 20 neighbours, measures local detail from the difference between the pixel and that
 * average, then mixes the pixel toward the average where detail is low and blue is high enough.
 * The filter holds an intensity and a pixel offset, both set through injectParams. onInit looks up
 * the uniform locations, and each draw uploads the intensity and turns the offset into per-axis
 * texture steps by dividing it by the output size.
 */
package com.tc.gpuimage.filter.fz

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The centre plus 20 taps gives 21 samples, hence the division by 21. The difference is squared,
 * losing its sign, then multiplied by 48 and clamped. The blue term ramps from 0 at 0.2 to 1 at
 * 0.4. The mix weight is (1 - m/(m+0.2)) times that ramp times intensity; for example m 0 gives 1
 * and m 0.2 gives 0.5. Alpha is always written as 1.
 */
private val fragment = """
    precision mediump float;
    uniform sampler2D inputImageTexture;
    
    varying highp vec2 textureCoordinate;
    
    uniform float intensity;
    
    uniform float singleStepOffset_x;
    uniform float singleStepOffset_y;
    
    void main()
    {
        vec4 currentColor = texture2D(inputImageTexture, textureCoordinate);
        vec3 rgb = currentColor.rgb;
        vec2 singleStepOffset = vec2(singleStepOffset_x,singleStepOffset_y);
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(0.0, -10.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(0.0, 10.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-10.0, 0.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(10.0, 0.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(5.0, -8.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(5.0, 8.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-5.0, 8.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-5.0, -8.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(8.0, -5.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(8.0, 5.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-8.0, 5.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-8.0, -5.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(0.0, -6.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(0.0, 6.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(6.0, 0.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-6.0, 0.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-4.0, -4.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(-4.0, 4.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(4.0, -4.0)).rgb; 
        rgb += texture2D(inputImageTexture, textureCoordinate + singleStepOffset *vec2(4.0, 4.0)).rgb; 
    
        vec4 blur =vec4(rgb *1.0 /21.0, currentColor.a);
        vec4 highPassColor = currentColor - blur;
        highPassColor.r = clamp(2.0 * highPassColor.r * highPassColor.r *24.0, 0.0, 1.0);
        highPassColor.g = clamp(2.0 * highPassColor.g * highPassColor.g *24.0, 0.0, 1.0);
        highPassColor.b = clamp(2.0 * highPassColor.b * highPassColor.b *24.0, 0.0, 1.0);
        vec4 highPassBlur =vec4(highPassColor.rgb, 1.0);
        float b = min(currentColor.b, blur.b);
        float value = clamp((b -0.2) *5.0, 0.0, 1.0);
        float maxChannelColor = max(max(highPassBlur.r, highPassBlur.g), highPassBlur.b);
        float currentIntensity = (1.0 - maxChannelColor / (maxChannelColor +0.2)) * value * intensity;
        vec3 r = mix(currentColor.rgb, blur.rgb, currentIntensity);
        gl_FragColor =vec4(r, 1.0);
    }
""".trimIndent()

/**
 * The vertex shader multiplies by uMVPMatrix and uTexMatrix; this class uploads only the three
 * fragment uniforms.
 */
class FZSoftLightFilter : GPUImageFilter(
    """
    attribute vec4 position;
    uniform mat4 uMVPMatrix;
    uniform mat4 uTexMatrix;
    attribute vec4 inputTextureCoordinate;
     
    varying vec2 textureCoordinate;
     
    void main()
    {
        gl_Position = uMVPMatrix * position;
        textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;
    }
    """.trimIndent(),
    fragment
) {

    // At the default of 0 the mix weight is 0, so the output is the input colour with alpha forced
    // to 1.
    private var intensity = 0.0f
    // Offset in output pixels per tap step; at 0 every tap samples the centre, so the average
    // equals the pixel itself.
    private var offset = 0.0f

    private var intensityLoc = -1
    private var singleStepOffsetXLoc = -1
    private var singleStepOffsetYLoc = -1

    // Unparseable or missing entries leave the current value, and neither value is clamped.
    override fun injectParams(map: Map<String, Any?>?){
        map?.get("intensity")?.toString()?.toFloatOrNull()?.let { this.intensity = it.toFloat() }
        map?.get("offset")?.toString()?.toFloatOrNull()?.let { this.offset = it.toFloat() }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()

        // Example: offset 2 and width 1080 give a step of about 0.00185, so the farthest tap, 10
        // steps out, lands 20 pixels away.
        GLES20.glUniform1f(intensityLoc, intensity)
        // offset / outputWidth
        GLES20.glUniform1f(singleStepOffsetXLoc, offset / outputWidth)
        // offset / outputHeight
        GLES20.glUniform1f(singleStepOffsetYLoc, offset / outputHeight)
    }

    override fun onInit() {
        super.onInit()

        // Looked up once after the program links; before that the fields stay -1 and the uploads
        // in onDrawArraysPre go to location -1.
        intensityLoc = GLES20.glGetUniformLocation(program, "intensity")
        singleStepOffsetXLoc = GLES20.glGetUniformLocation(program, "singleStepOffset_x")
        singleStepOffsetYLoc = GLES20.glGetUniformLocation(program, "singleStepOffset_y")
    }
}
