// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageOESFilter of the modified GPUImage
// the app's filters were written for. Written from the app's callers: a pass-through that samples
// a camera texture (GL_TEXTURE_EXTERNAL_OES) through the SurfaceTexture transform in uTexMatrix.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES11Ext;

public class GPUImageOESFilter extends GPUImageFilter {

    public static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public GPUImageOESFilter() {
        super(NO_FILTER_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
