// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter of the modified
// GPUImage the app's filters were written for. Written from the app's callers: a second texture on
// unit 3 (a bitmap, or a texture a composite sets), its own coordinates and uTexMatrix2.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tc.gpuimage.GpuContext;

import java.io.File;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    public static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform mat4 uTexMatrix2;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
            + "    textureCoordinate2 = (uTexMatrix2 * inputTextureCoordinate2).xy;\n"
            + "}";

    private static final String ASSET_PREFIX = "file:///android_asset/";

    protected int filterSecondTextureCoordinateAttribute = -1;
    protected int filterInputTextureUniform2 = -1;
    protected int uTexLoc2 = -1;
    protected float[] utexMatrix2;
    protected Bitmap bitmap;
    public int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    /** The texture uploaded from {@code bitmap}; composites may point filterSourceTexture2 elsewhere. */
    private int bitmapTexture = OpenGlUtils.NO_TEXTURE;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute =
                GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        uTexLoc2 = GLES20.glGetUniformLocation(getProgram(), "uTexMatrix2");
        if (filterSecondTextureCoordinateAttribute >= 0) {
            GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmapAlways(bitmap);
        }
    }

    /** Keeps the bitmap and uploads it on the next draw unless a texture is already there. */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        runOnDraw(() -> {
            if (bitmapTexture == OpenGlUtils.NO_TEXTURE) {
                upload(this.bitmap);
            }
        });
    }

    /** Keeps the bitmap and uploads it on the next draw, replacing the current texture. */
    public void setBitmapAlways(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        runOnDraw(() -> upload(this.bitmap));
    }

    /** Uploads at once; the caller is on the GL thread with this filter initialized. */
    public void setBitmapAlwaysReal(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        upload(bitmap);
    }

    private void upload(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return;
        }
        deleteBitmapTexture();
        onBitmapDecoded(source.getWidth(), source.getHeight());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        bitmapTexture = OpenGlUtils.loadTexture(source, OpenGlUtils.NO_TEXTURE,
                texture2ClampType(), false);
        filterSourceTexture2 = bitmapTexture;
    }

    private void deleteBitmapTexture() {
        if (bitmapTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            if (filterSourceTexture2 == bitmapTexture) {
                filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
            }
            bitmapTexture = OpenGlUtils.NO_TEXTURE;
        }
    }

    /** Wrap mode of the second texture. */
    public int texture2ClampType() {
        return GLES20.GL_CLAMP_TO_EDGE;
    }

    /** Size of a bitmap about to be uploaded as the second texture. */
    public void onBitmapDecoded(int width, int height) {
    }

    /**
     * A resource named by a camera's config: {@code file:///android_asset/x} and any relative name
     * are assets, a path starting with "/" is a file (read through the load interface when it gives
     * bytes). Any failure gives null.
     */
    public Bitmap decodeInjectedResource(String path) {
        if (path == null) {
            return null;
        }
        try {
            if (path.startsWith("/")) {
                byte[] bytes = getFileByte(path);
                if (bytes != null) {
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
            }
            String asset = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path;
            try (InputStream in = GpuContext.Companion.getInstance().getContext().getAssets().open(asset)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /** The first resource, or a random one when asked, becomes the second texture. */
    @Override
    public void injectResource(boolean random, List<String> assets) {
        super.injectResource(random, assets);
        if (assets == null || assets.isEmpty()) {
            return;
        }
        int index = random ? new Random().nextInt(assets.size()) : 0;
        setBitmapAlways(decodeInjectedResource(assets.get(index)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteBitmapTexture();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (utexMatrix2 == null) {
            utexMatrix2 = new float[16];
            Matrix.setIdentityM(utexMatrix2, 0);
        }
        GLES20.glUniformMatrix4fv(uTexLoc2, 1, false, utexMatrix2, 0);
        if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
            GLES20.glUniform1i(filterInputTextureUniform2, 3);
        }
    }

    @Override
    protected void onDrawArraysPre(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                                   FloatBuffer texture2Buffer) {
        super.onDrawArraysPre(textureId, cubeBuffer, textureBuffer, texture2Buffer);
        if (texture2Buffer == null || filterSecondTextureCoordinateAttribute < 0) {
            return;
        }
        texture2Buffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT,
                false, 0, texture2Buffer);
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }
}
