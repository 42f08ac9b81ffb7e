#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 deltaValue;
void main() {
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec4 sum = vec4(0.0);
    for (int i = -4; i <= 4; i++) {
        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * deltaValue * center.a);
    }
    gl_FragColor = vec4(sum.rgb / 9.0, center.a);
}
