#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
varying vec2 textureCoordinate3;
uniform sampler2D inputImageTexture3;
uniform float intensity;
uniform vec2 iResolution;
uniform float overlayOpacity;
void main() {
    vec2 scale = iResolution / min(iResolution.x, iResolution.y);
    vec2 p = (textureCoordinate - 0.5) * scale * 2.0;
    float k = intensity / 9.0;
    vec2 q = p * (1.0 - k + k * length(p));
    vec4 lens = texture2D(inputImageTexture2, q / scale * 0.5 + 0.5);
    vec4 frame = texture2D(inputImageTexture3, textureCoordinate3);
    gl_FragColor = vec4(mix(lens.rgb, frame.rgb, frame.a * overlayOpacity), 1.0);
}
