#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float uBlur;
uniform vec2 iResolution;
uniform float uSoftBlur;
uniform float uSoftBlurBrightness;
uniform float uSoftBlurSaturation;
uniform float uSoftBlurTemperature;
uniform float uSoftBlurTint;
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
vec3 screen(vec3 a, vec3 b) { return 1.0 - (1.0 - a) * (1.0 - b); }
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 d = uBlur * 4.0 / iResolution;
    vec3 blur = vec3(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            blur += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * d).rgb;
        }
    }
    blur = blur / 9.0 + uSoftBlurBrightness;
    blur = mix(vec3(luma(blur)), blur, uSoftBlurSaturation);
    blur += vec3(uSoftBlurTemperature, uSoftBlurTint, -uSoftBlurTemperature) * 0.1;
    gl_FragColor = vec4(clamp(mix(color.rgb, screen(color.rgb, blur), uSoftBlur), 0.0, 1.0), color.a);
}
