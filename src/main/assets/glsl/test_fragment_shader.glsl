#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float temperature;
uniform float hue;
uniform float brightness;
uniform float contrast;
uniform float saturation;
uniform float highlight;
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = color.rgb + brightness + vec3(temperature, hue, -temperature) * 0.1;
    c = (c - 0.5) * (1.0 + contrast) + 0.5;
    c = mix(vec3(luma(c)), c, 1.0 + saturation);
    c -= highlight * smoothstep(0.5, 1.0, luma(c)) * 0.5;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
}
