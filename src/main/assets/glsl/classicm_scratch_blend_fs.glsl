#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
uniform float opacity;
uniform float baseline;
uniform float contrast;
uniform float threshold;
uniform float highlightStrength;
uniform float shadowStrength;
uniform vec2 materialTexelSize;
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    float m = (luma(texture2D(inputImageTexture2, textureCoordinate2).rgb)
        + luma(texture2D(inputImageTexture2, textureCoordinate2 + materialTexelSize).rgb)) * 0.5;
    float d = (m - baseline) * contrast;
    float scratch = max(d - threshold, 0.0) * highlightStrength - max(-d - threshold, 0.0) * shadowStrength;
    gl_FragColor = vec4(clamp(base.rgb + scratch * opacity, 0.0, 1.0), base.a);
}
