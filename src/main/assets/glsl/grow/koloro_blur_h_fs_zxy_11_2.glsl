#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 iResolution;
uniform float stride;
void main() {
    float d = stride / iResolution.x;
    vec4 sum = vec4(0.0);
    for (int i = -5; i <= 5; i++) {
        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * vec2(d, 0.0));
    }
    gl_FragColor = sum / 11.0;
}
