#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 iResolution;
void main() {
    vec2 p = (textureCoordinate - 0.5) * iResolution / min(iResolution.x, iResolution.y);
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(color.rgb * (1.0 - smoothstep(0.49, 0.5, length(p))), 1.0);
}
