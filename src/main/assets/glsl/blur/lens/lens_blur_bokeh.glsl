#version 100
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture2;
uniform vec2 deltaValue;
uniform vec2 deltaValue2;
uniform float brightness;
uniform float power;
uniform float secondTextureCoordinateMix;
void main() {
    vec2 uv2 = mix(textureCoordinate, textureCoordinate2, secondTextureCoordinateMix);
    float a = texture2D(inputImageTexture, textureCoordinate).a;
    vec3 sum = vec3(0.0);
    for (int i = -4; i <= 4; i++) {
        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * deltaValue * a).rgb;
        sum += texture2D(inputImageTexture2, uv2 + float(i) * deltaValue2 * a).rgb;
    }
    vec3 color = sum / 18.0 * (1.0 + brightness);
    gl_FragColor = vec4(pow(max(color, 0.0), vec3(power)), 1.0);
}
