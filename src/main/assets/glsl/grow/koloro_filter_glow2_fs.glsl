#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float bright = smoothstep(1.0 - strength * 3.0, 1.0, luma(color.rgb));
    gl_FragColor = vec4(color.rgb * bright, 1.0);
}
