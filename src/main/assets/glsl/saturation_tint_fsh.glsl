#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float saturation;
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(clamp(mix(vec3(luma(color.rgb)), color.rgb, 1.0 + saturation), 0.0, 1.0), color.a);
}
