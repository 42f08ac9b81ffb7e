#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float temperature;
uniform float hue;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb + vec3(temperature, hue, -temperature) * 0.1;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
