#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
uniform float opacity;
void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 over = texture2D(inputImageTexture2, textureCoordinate2);
    vec3 light = (1.0 - 2.0 * over.rgb) * base.rgb * base.rgb + 2.0 * over.rgb * base.rgb;
    gl_FragColor = vec4(mix(base.rgb, light, opacity * over.a), base.a);
}
