#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
uniform float intensity;
uniform float hasLookupTexture;
vec3 lookup(sampler2D lut, vec3 c) {
    float blue = c.b * 63.0;
    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));
    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));
    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;
    vec3 a = texture2D(lut, q1 * 0.125 + rg).rgb;
    vec3 b = texture2D(lut, q2 * 0.125 + rg).rgb;
    return mix(a, b, fract(blue));
}
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 graded = lookup(inputImageTexture2, clamp(color.rgb, 0.0, 1.0));
    gl_FragColor = vec4(mix(color.rgb, graded, intensity * step(0.5, hasLookupTexture)), color.a);
}
