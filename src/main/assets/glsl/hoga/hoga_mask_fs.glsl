#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
varying vec2 textureCoordinate3;
uniform sampler2D inputImageTexture3;
uniform float secondTextureCoordinateMix;
void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 graded = texture2D(inputImageTexture2, textureCoordinate);
    float mask = texture2D(inputImageTexture3, mix(textureCoordinate, textureCoordinate3, secondTextureCoordinateMix)).r;
    gl_FragColor = mix(base, graded, mask);
}
