#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float alpha;
uniform float start;
uniform float end;
uniform vec3 vignetteColor;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float v = smoothstep(start, end, distance(textureCoordinate, vec2(0.5)));
    gl_FragColor = vec4(mix(color.rgb, vignetteColor, v * alpha), color.a);
}
