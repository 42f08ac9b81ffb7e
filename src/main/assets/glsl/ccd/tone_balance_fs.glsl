#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float exposure;
uniform float shadowLift;
uniform float midtoneLift;
uniform float highlightPull;
uniform float warmth;
uniform float greenLift;
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb * pow(2.0, exposure);
    float l = luma(c);
    c += shadowLift * (1.0 - smoothstep(0.0, 0.4, l));
    c += midtoneLift * (1.0 - abs(l - 0.5) * 2.0);
    c -= highlightPull * smoothstep(0.6, 1.0, l);
    c += vec3(warmth, greenLift, -warmth) * 0.1;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
