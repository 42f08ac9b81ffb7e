#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
uniform float opacity;
uniform int blendMode;
vec3 screen(vec3 a, vec3 b) { return 1.0 - (1.0 - a) * (1.0 - b); }
vec3 softLight(vec3 a, vec3 b) {
    return mix(2.0 * a * b + a * a * (1.0 - 2.0 * b),
               sqrt(a) * (2.0 * b - 1.0) + 2.0 * a * (1.0 - b), step(0.5, b));
}
void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec3 over = texture2D(inputImageTexture2, textureCoordinate2).rgb;
    vec3 blended = softLight(base.rgb, over);
    if (blendMode == 1) blended = screen(base.rgb, over);
    if (blendMode == 2) blended = (1.0 - 2.0 * over) * base.rgb * base.rgb + 2.0 * over * base.rgb;
    gl_FragColor = vec4(mix(base.rgb, blended, opacity), base.a);
}
