/*
 * Applies a GPUImage filter to a bitmap without a window. applyFilterEffectSyn makes an EGL
 * pbuffer context current on the calling thread, sized to the output, uploads the bitmap as a
 * texture, draws the filter into a framebuffer and reads the result back as an ARGB_8888 bitmap.
 * Rotation and flips are done by choosing texture coordinates. A filter group gets them from a
 * separate plain-filter pass, while a single filter draws with them directly. A failed check or a
 * RuntimeException yields null, and GL objects are freed in a finally block.
 */
package com.welrinix.camera.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.tc.gpuimage.util.GPUImageGLFrameBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Offscreen renderer for one still image. It renders the filter into an EGL pbuffer and reads
 * the resulting pixels back into a bitmap.
 */
public final class RoliOffscreenImageUtil {

  /**
   * EGL values that EGL10 does not declare, used to request an ES 2 context and ES 2 renderable
   * configs.
   */
  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
  private static final int EGL_OPENGL_ES2_BIT = 0x4;

  /**
   * Each table holds four (s, t) pairs, one per vertex of CUBE_BUFFER, so even indices are s and
   * odd indices are t; the later tables are quarter turns of the first.
   */
  private static final float[] TEXTURE_ROTATION_0 = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
  private static final float[] TEXTURE_ROTATION_90 = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
  private static final float[] TEXTURE_ROTATION_180 = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};
  private static final float[] TEXTURE_ROTATION_270 = {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f};

  /**
   * Built once when the class loads; TEXTURE_BUFFER is the unrotated mapping used when no rotation
   * or flip is needed and for a group's own pass.
   */
  private static final FloatBuffer CUBE_BUFFER = createBuffer(GPUImageRenderer.CUBE);
  private static final FloatBuffer TEXTURE_BUFFER =
      createBuffer(TEXTURE_ROTATION_0);

  private RoliOffscreenImageUtil() {
  }

  /**
   * Returns a new bitmap, or null when the source is null or recycled, the filter is null, a side
   * is not positive, EGL or GL setup fails, or a RuntimeException occurs. Once the pbuffer exists,
   * the caller's filter is destroyed before returning, so each call needs a fresh filter.
   */
  public static Bitmap applyFilterEffectSyn(
      Bitmap src,
      int inputRotation,
      int orientation,
      boolean flipHorizontal,
      boolean flipVertical,
      GPUImageFilter filter) {
    if (src == null || src.isRecycled() || filter == null) {
      return null;
    }
    // Normalising makes -90 act as 270 and 450 as 90; an angle like 45 stays 45, which still
    // forces the rotation pass but uses the unrotated table.
    int rotation = normalizeRotation(inputRotation);
    // Quarter turns swap the output size: a 400x300 source with rotation 90 renders into a 300x400
    // pbuffer.
    boolean swapSize = rotation == 90 || rotation == 270;
    int inputWidth = swapSize ? src.getHeight() : src.getWidth();
    int inputHeight = swapSize ? src.getWidth() : src.getHeight();
    if (inputWidth <= 0 || inputHeight <= 0) {
      return null;
    }

    GPUImageGLFrameBuffer frameBuffer = new GPUImageGLFrameBuffer();
    EglPbuffer eglPbuffer = null;
    // Sentinel values let the finally block free only what was actually created.
    int texture = OpenGlUtils.NO_TEXTURE;
    GPUImageFilter rotationFilter = null;

    try {
      eglPbuffer = EglPbuffer.create(inputWidth, inputHeight);
      if (eglPbuffer == null) {
        return null;
      }

      // The pbuffer context is current from here on, which texture upload and every later GL call
      // need.
      GLES20.glViewport(0, 0, inputWidth, inputHeight);
      texture = OpenGlUtils.loadTexture(src, OpenGlUtils.NO_TEXTURE, false);
      if (texture == OpenGlUtils.NO_TEXTURE) {
        return null;
      }

      // The filter samples a plain 2D texture, not an OES camera texture, and its own flip flags
      // stay off because flips come from texture coordinates.
      filter.setImageRelativeOritation(toRotation(orientation));
      filter.needCheckOes = false;
      filter.setTextureTarget(GLES20.GL_TEXTURE_2D);
      filter.setIsPreview(false);
      filter.setIsFlipVertical(false);
      filter.setIsFlipHorizontal(false);

      // For example, rotation 0 with no flips skips the extra pass and draws with TEXTURE_BUFFER.
      boolean needRotationPass = rotation != 0 || flipHorizontal || flipVertical;
      int texToProcess = texture;
      if (filter instanceof GPUImageFilterGroup) {
        // A group draws the pre-rotated texture in a separate pass before its own filters.
        if (needRotationPass) {
          // A pass-through filter writes the rotated, flipped image into slot 0 of frameBuffer,
          // and that texture becomes the group's input.
          rotationFilter = new GPUImageFilter();
          setupFilterForOffscreen(rotationFilter, inputWidth, inputHeight);
          drawToFrameBuffer(
              rotationFilter,
              texture,
              getFlipTextureBuffer(rotation, flipHorizontal, flipVertical),
              frameBuffer,
              inputWidth,
              inputHeight);
          texToProcess = frameBuffer.getTexture(0, OpenGlUtils.NO_TEXTURE);
        }

        // The group is drawn with the unrotated mapping since rotation is already baked in, and
        // its output is taken from getFinalFBOTextureId rather than from frameBuffer.
        filter.setNeedFinalTexureOut(true);
        setupFilterForOffscreen(filter, inputWidth, inputHeight);
        drawFilter(filter, texToProcess, TEXTURE_BUFFER, inputWidth, inputHeight);
        texToProcess = ((GPUImageFilterGroup) filter).getFinalFBOTextureId();
      } else {
        // A single filter applies rotation, flips and the effect in one draw into frameBuffer.
        setupFilterForOffscreen(filter, inputWidth, inputHeight);
        FloatBuffer textureBuffer =
            needRotationPass ? getFlipTextureBuffer(rotation, flipHorizontal, flipVertical)
                : TEXTURE_BUFFER;
        drawToFrameBuffer(filter, texture, textureBuffer, frameBuffer, inputWidth, inputHeight);
        texToProcess = frameBuffer.getTexture(0, OpenGlUtils.NO_TEXTURE);
      }
      // A zero id means neither frameBuffer nor the group produced an output texture.
      if (texToProcess == OpenGlUtils.NO_TEXTURE) {
        return null;
      }

      return readTextureAsBitmap(texToProcess, inputWidth, inputHeight);
    } catch (RuntimeException ignored) {
      return null;
    } finally {
      // Cleanup runs only when the pbuffer exists, because everything below was created on its
      // context and must be deleted while that context is still current, which is why release
      // comes last.
      if (eglPbuffer != null) {
        if (texture != OpenGlUtils.NO_TEXTURE) {
          GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        frameBuffer.destoryFrameBuffer();
        if (rotationFilter != null) {
          rotationFilter.destroy();
        }
        filter.destroy();
        eglPbuffer.release();
      }
    }
  }

  /**
   * Compiles the filter once through ifNeedInit and gives it the output and image size; the
   * pbuffer context must be current.
   */
  private static void setupFilterForOffscreen(GPUImageFilter filter, int width, int height) {
    filter.needCheckOes = false;
    filter.setTextureTarget(GLES20.GL_TEXTURE_2D);
    filter.setIsPreview(false);
    filter.setIsFlipVertical(false);
    filter.setIsFlipHorizontal(false);
    filter.ifNeedInit();
    filter.onOutputSizeChanged(width, height);
    filter.onImageSizeChange(width, height);
  }

  private static void drawToFrameBuffer(
      GPUImageFilter filter,
      int textureId,
      FloatBuffer textureBuffer,
      GPUImageGLFrameBuffer frameBuffer,
      int width,
      int height) {
    // Draws into slot 0 while it is bound, then unbinds so later draws no longer write into it.
    frameBuffer.genFrameBuffer(1, width, height);
    frameBuffer.bindBuffer(0);
    GLES20.glViewport(0, 0, width, height);
    drawFilter(filter, textureId, textureBuffer, width, height);
    frameBuffer.unBindBuffer(0);
  }

  private static void drawFilter(
      GPUImageFilter filter, int textureId, FloatBuffer textureBuffer, int width, int height) {
    GLES20.glViewport(0, 0, width, height);
    // CUBE_BUFFER gives a full-viewport quad, and the same coordinates go in both
    // texture-coordinate slots.
    filter.onDraw(textureId, CUBE_BUFFER, textureBuffer, textureBuffer);
  }

  /**
   * Attaches the texture to a temporary framebuffer and reads it with glReadPixels; it returns
   * null if the size is over the limit or the framebuffer is incomplete.
   */
  private static Bitmap readTextureAsBitmap(int textureId, int width, int height) {
    // Four bytes per RGBA pixel, computed as a long so 30000x30000 (3.6e9) cannot wrap; the cap is
    // 256 MiB, so 8192x8192 fits exactly and 8192x8193 is refused.
    long byteCount = (long) width * height * 4L;
    if (byteCount > Integer.MAX_VALUE || byteCount > 256L * 1024L * 1024L) {
      return null;
    }

    int[] framebuffers = new int[1];
    GLES20.glGenFramebuffers(1, framebuffers, 0);
    int framebuffer = framebuffers[0];
    // A zero name means glGenFramebuffers created nothing.
    if (framebuffer == 0) {
      return null;
    }
    try {
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
      GLES20.glFramebufferTexture2D(
          GLES20.GL_FRAMEBUFFER,
          GLES20.GL_COLOR_ATTACHMENT0,
          GLES20.GL_TEXTURE_2D,
          textureId,
          0);
      if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
          != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        return null;
      }
      GLES20.glViewport(0, 0, width, height);

      // The direct native-order buffer receives tightly packed RGBA bytes, the same byte layout
      // copyPixelsFromBuffer reads for ARGB_8888.
      ByteBuffer buffer = ByteBuffer.allocateDirect((int) byteCount).order(ByteOrder.nativeOrder());
      GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      ((Buffer) buffer).position(0);
      bitmap.copyPixelsFromBuffer(buffer);
      return bitmap;
    } finally {
      // Restores the default framebuffer and deletes the temporary one on every path, including
      // the early return.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      GLES20.glDeleteFramebuffers(1, framebuffers, 0);
    }
  }

  /**
   * Only 90, 180 and 270 after normalising map to a turned Rotation; anything else, such as 45,
   * becomes NORMAL.
   */
  private static Rotation toRotation(int degrees) {
    int normalized = normalizeRotation(degrees);
    if (normalized == 90) {
      return Rotation.ROTATION_90;
    }
    if (normalized == 180) {
      return Rotation.ROTATION_180;
    }
    if (normalized == 270) {
      return Rotation.ROTATION_270;
    }
    return Rotation.NORMAL;
  }

  private static int normalizeRotation(int degrees) {
    // Java's % keeps the dividend's sign, so -90 gives -90, which is shifted to 270; the result is
    // always in 0..359.
    int normalized = degrees % 360;
    return normalized < 0 ? normalized + 360 : normalized;
  }

  /**
   * Four bytes per float in a direct native-order buffer, rewound so GL reads from the first
   * value.
   */
  private static FloatBuffer createBuffer(float[] values) {
    FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    ((Buffer) buffer.put(values)).position(0);
    return buffer;
  }

  /**
   * Picks the rotation table, where unknown angles fall back to 0, and mirrors it: a horizontal
   * flip toggles every s and a vertical flip toggles every t. Rotation 0 with a horizontal flip
   * turns {0,0,1,0,0,1,1,1} into {1,0,0,0,1,1,0,1}.
   */
  private static FloatBuffer getFlipTextureBuffer(
      int rotation, boolean flipHorizontal, boolean flipVertical) {
    float[] values;
    switch (rotation) {
      case 90:
        // Cloning keeps the shared static tables unchanged when flips are applied.
        values = TEXTURE_ROTATION_90.clone();
        break;
      case 180:
        values = TEXTURE_ROTATION_180.clone();
        break;
      case 270:
        values = TEXTURE_ROTATION_270.clone();
        break;
      default:
        values = TEXTURE_ROTATION_0.clone();
        break;
    }
    if (flipHorizontal) {
      values[0] = flip(values[0]);
      values[2] = flip(values[2]);
      values[4] = flip(values[4]);
      values[6] = flip(values[6]);
    }
    if (flipVertical) {
      values[1] = flip(values[1]);
      values[3] = flip(values[3]);
      values[5] = flip(values[5]);
      values[7] = flip(values[7]);
    }
    return createBuffer(values);
  }

  private static float flip(float i) {
    // The tables hold only 0 and 1, so this swaps one for the other.
    return i == 0f ? 1f : 0f;
  }

  /**
   * Holds the EGL display, ES 2 context and pbuffer surface that create makes current on the
   * calling thread; release undoes them in reverse after all GL work.
   */
  public static final class EglPbuffer {
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLSurface surface;
    private final EGLContext context;

    private EglPbuffer(
        EGL10 egl, EGLDisplay display, EGLSurface surface, EGLContext context) {
      this.egl = egl;
      this.display = display;
      this.surface = surface;
      this.context = context;
    }

    /**
     * Each failure path tears down what was set up so far, in reverse order, and returns null; on
     * success the context is current on this thread.
     */
    public static EglPbuffer create(int width, int height) {
      EGL10 egl = (EGL10) EGLContext.getEGL();
      EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      if (display == EGL10.EGL_NO_DISPLAY) {
        return null;
      }
      int[] version = new int[2];
      if (!egl.eglInitialize(display, version)) {
        return null;
      }

      EGLConfig configuration = chooseConfig(egl, display);
      if (configuration == null) {
        egl.eglTerminate(display);
        return null;
      }
      // Client version 2 requests an OpenGL ES 2 context, which the GLES20 calls need.
      int[] contextAttrs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
      EGLContext context =
          egl.eglCreateContext(display, configuration, EGL10.EGL_NO_CONTEXT, contextAttrs);
      if (context == null || context == EGL10.EGL_NO_CONTEXT) {
        egl.eglTerminate(display);
        return null;
      }
      int[] surfaceAttrs = {EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
      EGLSurface surface =
          egl.eglCreatePbufferSurface(display, configuration, surfaceAttrs);
      if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return null;
      }
      if (!egl.eglMakeCurrent(display, surface, surface, context)) {
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return null;
      }
      return new EglPbuffer(egl, display, surface, context);
    }

    /**
     * The first eglChooseConfig call, with a null array, only counts the matches; the second fills
     * the array, and the first match is used. It asks for 8-bit RGBA, no depth or stencil, and ES
     * 2 rendering.
     */
    private static EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
      int[] attrs = {
        EGL10.EGL_DEPTH_SIZE, 0,
        EGL10.EGL_STENCIL_SIZE, 0,
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        EGL10.EGL_NONE
      };
      int[] count = new int[1];
      if (!egl.eglChooseConfig(display, attrs, null, 0, count) || count[0] <= 0) {
        return null;
      }
      EGLConfig[] configs = new EGLConfig[count[0]];
      if (!egl.eglChooseConfig(display, attrs, configs, configs.length, count)) {
        return null;
      }
      return configs[0];
    }

    public void release() {
      // Unbinding first means the surface and context are no longer current when they are
      // destroyed.
      egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      egl.eglDestroySurface(display, surface);
      egl.eglDestroyContext(display, context);
      egl.eglTerminate(display);
    }
  }
}
