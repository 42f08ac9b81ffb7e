#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float shadows;
uniform float highlights;
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float l = luma(color.rgb);
    float lift = shadows * (1.0 - smoothstep(0.0, 0.5, l)) * 0.5;
    float pull = (1.0 - highlights) * smoothstep(0.5, 1.0, l) * 0.5;
    gl_FragColor = vec4(clamp(color.rgb + lift - pull, 0.0, 1.0), color.a);
}
