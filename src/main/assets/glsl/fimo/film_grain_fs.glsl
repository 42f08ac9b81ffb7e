#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
uniform float amount;
uniform float grainSize;
uniform float seed;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 uv = fract(textureCoordinate2 * 12.0 / max(grainSize, 1.0) + vec2(seed, seed * 1.7));
    float grain = texture2D(inputImageTexture2, uv).r - 0.5;
    gl_FragColor = vec4(clamp(color.rgb + grain * amount, 0.0, 1.0), color.a);
}
