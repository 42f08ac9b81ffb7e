#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
uniform float brightness;
uniform int usesOneMinusMaskValue;
uniform float power;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float mask = texture2D(inputImageTexture2, textureCoordinate2).r;
    if (usesOneMinusMaskValue == 1) mask = 1.0 - mask;
    gl_FragColor = vec4(pow(color.rgb, vec3(power)) * (1.0 + brightness), mask);
}
