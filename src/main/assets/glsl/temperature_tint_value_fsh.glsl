#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float temperature;
uniform float hue;
uniform float minColor;
uniform float colorSize;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float warm = (temperature - minColor) / colorSize * 2.0 - 1.0;
    vec3 c = color.rgb + vec3(warm, -hue * 0.5, -warm) * 0.15;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
