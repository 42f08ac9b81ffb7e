#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 iResolution;
uniform float intensity;
uniform int blurRadius;
uniform int resetAlpha;
void main() {
    float texel = intensity / iResolution.x;
    float sigma = max(float(blurRadius) / 3.0, 0.001);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -32; i <= 32; i++) {
        if (i < -blurRadius || i > blurRadius) continue;
        float w = exp(-float(i * i) / (2.0 * sigma * sigma));
        sum += w * texture2D(inputImageTexture, textureCoordinate + float(i) * vec2(texel, 0.0));
        total += w;
    }
    vec4 color = sum / total;
    if (resetAlpha == 1) color.a = 1.0;
    gl_FragColor = color;
}
