// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup of the modified GPUImage
// the app's filters were written for. Written from the app's callers: runs its (flattened) filters
// in order through its own framebuffers, forwards the camera/preview state to every child, and on
// request renders the last pass into a framebuffer too (getFinalFBOTextureId).
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import com.alibaba.fastjson.JSONObject;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The framebuffers are made lazily inside onDraw, one per flattened filter (the last one too, used
 * only when final output is asked for), and are remade when the filter count or output size
 * changes; onDestroy frees them. Every pass gets the same cube and texture buffers, so no pass
 * re-maps coordinates. An empty chain, a zero output size or an uninitialised group draws nothing.
 * Init and settings reach only the direct children, and a nested group passes them on to its own.
 * A parent's flattened list is rebuilt only by its own addFilter or updateMergedFilters, so a
 * filter added to a nested group afterwards stays out of the parent's chain until one of them
 * runs.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;
    private final List<GPUImageFilter> mergedFilters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private int frameBufferWidth;
    private int frameBufferHeight;

    public GPUImageFilterGroup() {
        this(new ArrayList<>());
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters == null ? new ArrayList<>() : filters;
        updateMergedFilters();
    }

    public void addFilter(GPUImageFilter filter) {
        addFilter(filters.size(), filter);
    }

    public void addFilter(int index, GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        filters.add(index, filter);
        updateMergedFilters();
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    /** Nested groups are flattened, so one chain runs every leaf filter in order. */
    public void updateMergedFilters() {
        mergedFilters.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mergedFilters.addAll(group.getMergedFilters());
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            filter.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onImageSizeChange(int width, int height) {
        super.onImageSizeChange(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onImageSizeChange(width, height);
        }
    }

    /**
     * Filter i draws into framebuffer i and hands its texture to filter i + 1. The last one draws
     * into what the caller had bound, or into its own framebuffer when final output is asked for.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                       FloatBuffer texture2Buffer, int[] chainFrameBuffers,
                       int[] chainFrameBufferTextures, int chainIndex) {
        runPendingOnDrawTasks();
        int count = mergedFilters.size();
        if (!isInitialized() || count == 0 || getOutputWidth() <= 0 || getOutputHeight() <= 0) {
            return;
        }
        ensureFrameBuffers(count);
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int previousTexture = textureId;
        for (int i = 0; i < count; i++) {
            GPUImageFilter filter = mergedFilters.get(i);
            boolean toOwnBuffer = i < count - 1 || needFinalTexureOut;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, toOwnBuffer ? frameBuffers[i] : bound[0]);
            if (toOwnBuffer) {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            filter.setLastBuffUnBind(!toOwnBuffer);
            filter.onDraw(previousTexture, cubeBuffer, textureBuffer, texture2Buffer,
                    frameBuffers, frameBufferTextures, i);
            if (toOwnBuffer) {
                previousTexture = frameBufferTextures[i];
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
    }

    /** Texture of the last pass when final output was asked for, else -1. */
    public int getFinalFBOTextureId() {
        if (!needFinalTexureOut || frameBufferTextures == null || frameBufferTextures.length == 0) {
            return -1;
        }
        return frameBufferTextures[frameBufferTextures.length - 1];
    }

    private void ensureFrameBuffers(int count) {
        int width = getOutputWidth();
        int height = getOutputHeight();
        if (frameBuffers != null && frameBuffers.length == count
                && frameBufferWidth == width && frameBufferHeight == height) {
            return;
        }
        destroyFrameBuffers();
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            int[] ids = createFrameBuffer(width, height);
            frameBuffers[i] = ids[0];
            frameBufferTextures[i] = ids[1];
        }
        frameBufferWidth = width;
        frameBufferHeight = height;
    }

    /** A framebuffer with an RGBA texture of the given size: {framebuffer, texture}. */
    static int[] createFrameBuffer(int width, int height) {
        int[] frameBuffer = new int[1];
        int[] texture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
        return new int[]{frameBuffer[0], texture[0]};
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void setCameraFront(boolean cameraFront) {
        super.setCameraFront(cameraFront);
        for (GPUImageFilter filter : filters) {
            filter.setCameraFront(cameraFront);
        }
    }

    @Override
    public void setIsPreview(boolean preview) {
        super.setIsPreview(preview);
        for (GPUImageFilter filter : filters) {
            filter.setIsPreview(preview);
        }
    }

    @Override
    public void setIsFlipHorizontal(boolean flipHorizontal) {
        super.setIsFlipHorizontal(flipHorizontal);
        for (GPUImageFilter filter : filters) {
            filter.setIsFlipHorizontal(flipHorizontal);
        }
    }

    @Override
    public void setIsFlipVertical(boolean flipVertical) {
        super.setIsFlipVertical(flipVertical);
        for (GPUImageFilter filter : filters) {
            filter.setIsFlipVertical(flipVertical);
        }
    }

    @Override
    public void setRelativeOritation(Rotation rotation) {
        super.setRelativeOritation(rotation);
        for (GPUImageFilter filter : filters) {
            filter.setRelativeOritation(rotation);
        }
    }

    @Override
    public void setImageRelativeOritation(Rotation rotation) {
        super.setImageRelativeOritation(rotation);
        for (GPUImageFilter filter : filters) {
            filter.setImageRelativeOritation(rotation);
        }
    }

    @Override
    public void onCameraOritationChange(Rotation rotation) {
        super.onCameraOritationChange(rotation);
        for (GPUImageFilter filter : filters) {
            filter.onCameraOritationChange(rotation);
        }
    }

    @Override
    public void setUmvpMatrix(float[] matrix) {
        super.setUmvpMatrix(matrix);
        for (GPUImageFilter filter : filters) {
            filter.setUmvpMatrix(matrix);
        }
    }

    @Override
    public void setUtexMatrix(float[] matrix) {
        super.setUtexMatrix(matrix);
        for (GPUImageFilter filter : filters) {
            filter.setUtexMatrix(matrix);
        }
    }

    @Override
    public void setLoadInterface(SourceLoadInterface loadInterface) {
        super.setLoadInterface(loadInterface);
        for (GPUImageFilter filter : filters) {
            filter.setLoadInterface(loadInterface);
        }
    }

    @Override
    public void setExtraData(JSONObject extraData) {
        super.setExtraData(extraData);
        for (GPUImageFilter filter : filters) {
            filter.setExtraData(extraData);
        }
    }
}
