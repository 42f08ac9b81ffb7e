#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float keykey;
uniform float keyvalue;
void main() {
    vec2 p = textureCoordinate * 2.0 - 1.0;
    float r2 = dot(p, p);
    vec2 uv = p * (1.0 + keykey * r2 + keyvalue * r2 * r2) * 0.5 + 0.5;
    gl_FragColor = texture2D(inputImageTexture, uv);
}
