#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 size;
uniform float angle;
uniform float radius;
uniform float strength;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 dir = vec2(cos(angle), sin(angle)) * radius / size;
    vec4 sum = vec4(0.0);
    for (int i = -4; i <= 4; i++) {
        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * dir);
    }
    gl_FragColor = mix(color, sum / 9.0, strength);
}
