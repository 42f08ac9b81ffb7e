// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroupOES of the modified
// GPUImage the app's filters were written for. Written from the app's callers: a group whose input
// may be a camera (GL_TEXTURE_EXTERNAL_OES) texture. With needCheckOes set, an OES pass first
// copies the input into a 2D framebuffer; otherwise it is a plain group.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * The copy target is made on the first OES draw and remade when the output size changes. Without
 * needCheckOes, before init or at a zero output size, the input goes to the group unchanged. Of
 * the settings, only output size and texture matrix reach the OES pass.
 */
public class GPUImageFilterGroupOES extends GPUImageFilterGroup {

    private final GPUImageOESFilter oesFilter = new GPUImageOESFilter();
    private int[] oesFrameBuffer;
    private int oesWidth;
    private int oesHeight;

    public GPUImageFilterGroupOES(List<GPUImageFilter> filters) {
        super(filters);
    }

    @Override
    public void onInit() {
        super.onInit();
        oesFilter.ifNeedInit();
    }

    @Override
    public void onDestroy() {
        oesFilter.destroy();
        releaseOesFrameBuffer();
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        oesFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void setUtexMatrix(float[] matrix) {
        super.setUtexMatrix(matrix);
        oesFilter.setUtexMatrix(matrix);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                       FloatBuffer texture2Buffer, int[] frameBuffers, int[] frameBufferTextures,
                       int index) {
        int input = textureId;
        if (needCheckOes && isInitialized() && getOutputWidth() > 0 && getOutputHeight() > 0) {
            if (oesFrameBuffer == null || oesWidth != getOutputWidth() || oesHeight != getOutputHeight()) {
                releaseOesFrameBuffer();
                oesFrameBuffer = createFrameBuffer(getOutputWidth(), getOutputHeight());
                oesWidth = getOutputWidth();
                oesHeight = getOutputHeight();
            }
            int[] bound = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oesFrameBuffer[0]);
            oesFilter.onDraw(textureId, cubeBuffer, textureBuffer, texture2Buffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
            input = oesFrameBuffer[1];
        }
        super.onDraw(input, cubeBuffer, textureBuffer, texture2Buffer, frameBuffers,
                frameBufferTextures, index);
    }

    private void releaseOesFrameBuffer() {
        if (oesFrameBuffer != null) {
            GLES20.glDeleteTextures(1, new int[]{oesFrameBuffer[1]}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{oesFrameBuffer[0]}, 0);
            oesFrameBuffer = null;
        }
    }
}
