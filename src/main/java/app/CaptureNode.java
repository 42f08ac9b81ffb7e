/*
 * Gathers static helpers that each build a message and throw one exception type, plus two camera
 * callbacks: one answers a surface request with a Surface over a SurfaceTexture sized to the
 * requested resolution, the other pulls the latest image from an image source, logging and closing
 * any it finds. No helper returns normally. Where a helper takes a prefix string, its message is
 * that prefix followed by the other non-Throwable values in argument order, even when the string
 * is not the first parameter.
 */
package app;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.fragment.app.u0_2;

import camera.core.AppContext;
import camera.core.ImageCaptureError;
import camera.core.PendingSurfaceRequest;
import camera.core.SurfaceRequestListener;
import camera.impl.ResultConsumer;
import camera.internal.ImageAvailableListener;
import camera.internal.ImageSource;

import com.alibaba.fastjson.JSONException;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.pro.bu;
import com.umeng.analytics.pro.dh;

import config.AppConfig;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class CaptureNode implements ImageAvailableListener, SurfaceRequestListener {
    public static void throwIllegalArgument(String s) {
        throw new IllegalArgumentException(s);
    }

    public static void throwIllegalStateWithValue(Object o, String s) {
        // Example: throwIllegalStateWithValue(42, "Bad size: ") throws with message "Bad size:
        // 42"; a null value appears as "null".
        String s1 = new StringBuilder(s).append(o).toString();
        throw new IllegalStateException(s1);
    }

    public static void throwAnalyticsProError(Object o, String s) throws dh {
        // o.toString() is called directly, so a null o raises NullPointerException instead of the
        // dh.
        throw new dh(new StringBuilder(s).append((Object) o.toString()).toString());
    }

    public static void throwIoException(Object o, String s) throws IOException {
        String s1 = new StringBuilder(s).append(o).toString();
        throw new IOException(s1);
    }

    public static void throwAssertion() {
        throw new AssertionError();
    }

    public static void throwScaleError(float f, Object o, int i, int i1, int i2, int i3) {
        // Example: (0.5f, "crop", 100, 200, 50, 60) gives "Cannot scale with factor: 0.5 from:
        // crop, source: [100x200], target: [50x60]".
        throw new IllegalArgumentException("Cannot scale with factor: " + f + " from: " + o + ", source: [" + i + "x"
                + i1 + "], target: [" + i2 + "x" + i3 + "]");
    }

    public static void throwAssertionWith(Object o) {
        throw new AssertionError(o);
    }

    public static void throwFragmentError(Object o, Object o1) {
        throw new u0_2("Fragment " + o + o1);
    }

    public static void throwIllegalStateWithCause(Object o, Object o1, Object o2, Throwable e) {
        // No prefix here; the three values are joined directly and e becomes the cause.
        String s = "" + o + o1 + o2;
        throw new IllegalStateException(s, e);
    }

    public static void throwFileNotFound(Object o, String s) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(s).append(o).toString());
    }

    public static void throwIllegalStatePair(Object o, String s, Object o1) {
        String s1 = new StringBuilder(s).append(o).append(o1).toString();
        throw new IllegalStateException(s1);
    }

    public static void throwUnsupported(String s) {
        throw new UnsupportedOperationException(s);
    }

    public static void throwIllegalArgumentRange(String s, int i, Object o, int i1) {
        // Example: ("Index ", 5, " out of ", 3) yields "Index 5 out of 3".
        String s1 = new StringBuilder(s).append(i).append(o).append(i1).toString();
        throw new IllegalArgumentException(s1.toString());
    }

    public static void throwAnalyticsProErrorFor(String s, bu value) throws dh {
        // Same null rule as throwAnalyticsProError: a null value fails with NullPointerException
        // before the dh is built.
        throw new dh(new StringBuilder(s).append((Object) value.toString()).toString());
    }

    public static void throwJsonErrorThreeValues(String s, Object o, Object o1, Object o2) {
        String s1 = new StringBuilder(s).append(o).append(o1).append(o2).toString();
        throw new JSONException(s1);
    }

    public static void throwIllegalStateFourValues(String s, Object o, Object o1, Object o2, Object o3) {
        throw new IllegalStateException(new StringBuilder(s).append(o).append(o1).append(o2).append(o3).toString());
    }

    public static void throwIllegalArgumentFiveValues(String s, Object o, Object o1, Object o2, Object o3, Object o4) {
        String s1 = new StringBuilder(s).append(o).append(o1).append(o2).append(o3).append(o4).toString();
        throw new IllegalArgumentException(s1);
    }

    public static void throwRuntimeWithCause(String s, Object o, Throwable e) {
        throw new RuntimeException(new StringBuilder(s).append(o).toString(), e);
    }

    public static void throwIllegalStateFromBuilder(StringBuilder builder, Object o) {
        // The caller's builder is modified: o stays appended to it even though the method then
        // throws.
        builder.append(o);
        String s = builder.toString();
        throw new IllegalStateException(s);
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwJsonErrorWithValue(Object o, String s) {
        String s1 = new StringBuilder(s).append(o).toString();
        throw new JSONException(s1);
    }

    public static void throwIllegalStateJoined(Object o, String s, Object o1) {
        throw new IllegalStateException(new StringBuilder(s).append(o).append(o1).toString());
    }

    public static void throwJsonError(String s) {
        throw new JSONException(s);
    }

    public static void throwIllegalStateAppended(Object o, String s) {
        throw new IllegalStateException(new StringBuilder(s).append(o).toString());
    }

    public static void throwIllegalArgumentPair(Object o, String s, Object o1) {
        throw new IllegalArgumentException(new StringBuilder(s).append(o).append(o1).toString());
    }

    public static void throwRuntime(String s) {
        throw new RuntimeException(s);
    }

    public static void throwJsonSyntaxError(Object o, String s) {
        throw new JsonSyntaxException(new StringBuilder(s).append(o).toString());
    }

    public static void throwIllegalStateConcat(Object o, String s, Object o1) {
        String s1 = new StringBuilder(s).append(o).append(o1).toString();
        throw new IllegalStateException(s1.toString());
    }

    @Override
    public final void onSurfaceRequested(PendingSurfaceRequest request) {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        // The buffer size is set before the Surface wraps the texture, so a producer writing to
        // the Surface without choosing a size gets the requested width and height.
        surfaceTexture.setDefaultBufferSize(request.resolution.getWidth(), request.resolution.getHeight());
        surfaceTexture.detachFromGLContext();
        Surface surface = new Surface(surfaceTexture);
        // The ResultConsumer is given the surface and its backing texture together, with
        // AppContext.executor() passed alongside it.
        request.provideSurface(surface, AppContext.executor(), new ResultConsumer(0, surface, surfaceTexture));
    }

    @Override
    public final void onImageAvailable(ImageSource imageProxy) {
        try {
            try {
                // A non-null image is logged and closed at once, and a null one also ends the
                // method, so no image ever leaves this callback.
                AutoCloseable o = imageProxy.acquireLatestImage();
                if (o != null) {
                    AppConfig.refresh();
                    com.bumptech.glide.c_2.e("CaptureNode",
                            "Discarding ImageProxy which was inadvertently acquired: " + o);
                    o.close();
                    return;
                }
                // A null image and an IllegalStateException both end quietly after
                // AppConfig.refresh(); neither reaches the caller.
                new ImageCaptureError("Failed to acquire latest image", null);
                AppConfig.refresh();
                return;
            } catch (IllegalStateException e) {
                new ImageCaptureError("Failed to acquire latest image", e);
                AppConfig.refresh();
                return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions (such as from close()) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e), and no value
        // is ever returned.
        throw (T) thrown;
    }
}
