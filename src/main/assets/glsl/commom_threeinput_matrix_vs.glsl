#version 100
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform mat4 uMVPMatrix;
uniform mat4 uTexMatrix;
varying vec2 textureCoordinate;
attribute vec4 inputTextureCoordinate2;
uniform mat4 uTexMatrix2;
varying vec2 textureCoordinate2;
attribute vec4 inputTextureCoordinate3;
uniform mat4 uTexMatrix3;
varying vec2 textureCoordinate3;
void main() {
    gl_Position = uMVPMatrix * position;
    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;
    textureCoordinate2 = (uTexMatrix2 * inputTextureCoordinate2).xy;
    textureCoordinate3 = (uTexMatrix3 * inputTextureCoordinate3).xy;
}
