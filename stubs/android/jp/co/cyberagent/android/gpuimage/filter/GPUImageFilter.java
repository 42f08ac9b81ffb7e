// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter of the modified GPUImage the
// app's filters were written for (no registry serves it). Written from the app's callers: only the
// members they use; a single-input GLES 2 pass with the uMVPMatrix/uTexMatrix vertex stage.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alibaba.fastjson.JSONObject;
import com.tc.gpuimage.util.GPUImageGLFrameBuffer;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    private boolean initialized;
    private int outputWidth;
    private int outputHeight;
    private boolean lastBuffUnBind;
    private boolean chainFirst;

    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int uMvpLoc = -1;
    protected int uTexLoc = -1;
    protected float[] umvpMatrix;
    protected float[] utexMatrix;
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    protected int imageWidth;
    protected int imageHeight;
    protected boolean isCameraFront;
    protected boolean isPreview;
    protected boolean isFlipHorizontal;
    protected boolean isFlipVertical;
    protected boolean needFinalTexureOut;
    protected Rotation relativeOritation = Rotation.NORMAL;
    protected Rotation imageRelativeOritation = Rotation.NORMAL;
    protected SourceLoadInterface loadInterface;
    protected JSONObject extraMap;

    /** When false the input is sampled as a 2D texture. */
    public boolean needCheckOes = true;
    /** Texture of the chain input before the composite that owns this pass; -1 when unset. */
    public int originChainTextureId = OpenGlUtils.NO_TEXTURE;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void ifNeedInit() {
        if (!initialized) {
            onInit();
            onInitialized();
        }
    }

    public void onInit() {
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        uMvpLoc = GLES20.glGetUniformLocation(glProgId, "uMVPMatrix");
        uTexLoc = GLES20.glGetUniformLocation(glProgId, "uTexMatrix");
        initialized = true;
    }

    public void onInitialized() {
    }

    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return glProgId;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Size of the input image, kept apart from the output size. */
    public void onImageSizeChange(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                       FloatBuffer texture2Buffer) {
        onDraw(textureId, cubeBuffer, textureBuffer, texture2Buffer, null, null, 0);
    }

    /**
     * The form a group calls for the filter at {@code index}; the group has bound its target.
     * Composites override it, render their inner passes, then draw the last one into the target.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                       FloatBuffer texture2Buffer, int[] frameBuffers, int[] frameBufferTextures,
                       int index) {
        // This stub returns before glUseProgram, so tasks queued by runOnDraw keep waiting until
        // the filter is initialized. GPUImage's published onDraw runs the pending tasks first and
        // only then checks.
        if (!initialized) {
            return;
        }
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        GLES20.glUniformMatrix4fv(uMvpLoc, 1, false, orIdentity(umvpMatrix), 0);
        GLES20.glUniformMatrix4fv(uTexLoc, 1, false, orIdentity(utexMatrix), 0);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        int input = provideInputTexture1(textureId);
        if (input != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, input);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        onDrawArraysPre(textureId, cubeBuffer, textureBuffer, texture2Buffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
    }

    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysPre(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                                   FloatBuffer texture2Buffer) {
    }

    /** The texture bound on unit 0; composites' last passes return the chain input instead. */
    public int provideInputTexture1(int inputTextureId) {
        return inputTextureId;
    }

    /**
     * After a composite's inner passes into {@code buffer}: binds the chain target for its last
     * pass, {@code frameBuffers[index]}, or what was bound before the inner passes when this
     * filter ends the chain or runs outside one.
     */
    protected void secondGroupUnbindLastOne(GPUImageGLFrameBuffer buffer, int[] frameBuffers,
                                            int index, boolean lastBuffUnBind) {
        buffer.unBindBuffer(0);
        if (!lastBuffUnBind && frameBuffers != null && index >= 0 && index < frameBuffers.length) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index]);
        }
    }

    public boolean getLastBuffUnBind() {
        return lastBuffUnBind;
    }

    public void setLastBuffUnBind(boolean lastBuffUnBind) {
        this.lastBuffUnBind = lastBuffUnBind;
    }

    public boolean isChainFirst() {
        return chainFirst;
    }

    public void setIsChainFirst(boolean first) {
        chainFirst = first;
    }

    public void setTextureTarget(int textureTarget) {
        this.textureTarget = textureTarget;
    }

    public void setUmvpMatrix(float[] matrix) {
        umvpMatrix = matrix;
    }

    public void setUtexMatrix(float[] matrix) {
        utexMatrix = matrix;
    }

    public void setCameraFront(boolean cameraFront) {
        isCameraFront = cameraFront;
    }

    public void setIsPreview(boolean preview) {
        isPreview = preview;
    }

    public void setIsFlipHorizontal(boolean flipHorizontal) {
        isFlipHorizontal = flipHorizontal;
    }

    public void setIsFlipVertical(boolean flipVertical) {
        isFlipVertical = flipVertical;
    }

    public void setRelativeOritation(Rotation rotation) {
        relativeOritation = rotation;
    }

    public void setImageRelativeOritation(Rotation rotation) {
        imageRelativeOritation = rotation;
    }

    public void onCameraOritationChange(Rotation rotation) {
    }

    public void setNeedFinalTexureOut(boolean needFinalTexureOut) {
        this.needFinalTexureOut = needFinalTexureOut;
    }

    public void setLoadInterface(SourceLoadInterface loadInterface) {
        this.loadInterface = loadInterface;
    }

    /** Bytes of a file through the load interface (e.g. decrypted), or null without one. */
    public byte[] getFileByte(String path) {
        return loadInterface == null ? null : loadInterface.getByte(path);
    }

    public void setExtraData(JSONObject extraData) {
        extraMap = extraData;
    }

    /** Parameters from a camera's config; filters read their own keys. */
    public void injectParams(Map<String, Object> params) {
    }

    /** Resource paths from a camera's config; filters with textures override it. */
    public void injectResource(boolean random, List<String> assets) {
    }

    public void setEffect(float value) {
    }

    /** A new instance of the same class (no-argument constructor) carrying the common state. */
    public GPUImageFilter copy() {
        GPUImageFilter filter;
        try {
            filter = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            filter = new GPUImageFilter(vertexShader, fragmentShader);
        }
        filter.needCheckOes = needCheckOes;
        filter.textureTarget = textureTarget;
        filter.setUmvpMatrix(umvpMatrix);
        filter.setUtexMatrix(utexMatrix);
        filter.setCameraFront(isCameraFront);
        filter.setIsPreview(isPreview);
        filter.setIsFlipHorizontal(isFlipHorizontal);
        filter.setIsFlipVertical(isFlipVertical);
        filter.setRelativeOritation(relativeOritation);
        filter.setImageRelativeOritation(imageRelativeOritation);
        filter.setLoadInterface(loadInterface);
        filter.setExtraData(extraMap);
        return filter;
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    private static float[] orIdentity(float[] matrix) {
        if (matrix != null) {
            return matrix;
        }
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        return identity;
    }

    /** The text of an asset, or "" when it cannot be read. */
    public static String loadShader(String file, Context context) {
        try (InputStream in = context.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
