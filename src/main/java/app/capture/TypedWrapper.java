/*
 * Wraps one value and plays one of many roles chosen by the kind number, implementing the
 * interface of each role so one instance can be handed to different subsystems. Most methods cast
 * value to what their role needs, such as a frame reader, a menu view, an image plane, a list or a
 * buffer pool, and delegate to it. A method called on a wrapper of another kind fails with
 * ClassCastException. Constructors set kind and value together, and the one-argument int
 * constructor creates a default value. Among the methods, only equals, hashCode, toString,
 * getConfig and build branch on kind themselves.
 */
package app.capture;

import android.content.Context;
import android.graphics.Rect;
import android.media.Image;
import android.util.Log;
import android.util.Size;
import android.view.MenuItem;
import android.view.Surface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.p0_2;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.h4;
import androidx.appcompat.widget.v3_2;
import androidx.appcompat.widget.z3_2;
import androidx.lifecycle.u0_2;
import androidx.lifecycle.x0_2;

import app.CaptureNode;
import buffers.BufferPool;
import buffers.SizedBufferPool;
import camera.FrameGeometry;
import camera.ImageFrame;
import cameraimpl.CameraOptions;
import cameraimpl.ConfigSource;
import cameraimpl.FrameAvailableListener;
import cameraimpl.FrameReader;
import cameraimpl.GuardedValue;
import cameraimpl.OptionsSnapshot;
import cameraimpl.SurfaceSource;
import checks.AppConfig;
import completion.CompleterResolver;
import completion.FutureCompleter;
import controls.ItemSource;
import encoding.DataEncoder;
import encoding.EncodeOptions;
import engine.CacheProvider;
import engine.DecodeJob;
import engine.DecodeJobSource;
import engine.JobListener;
import engine.LoadJob;
import executor.DelegatingExecutorService;
import futures.FutureChain;
import futures.FutureListener;
import loader.DelegatingLoader;
import loader.Loader;
import loader.LoaderCache;
import loader.LoaderFactories;
import loader.LoaderFactory;
import loader.LoaderRegistry;
import menu.MenuModel;
import menu.MenuModelCallback;
import menu.PresenterCallback;
import menu.SubMenuModel;
import models.InitializerEntry;
import models.ModelExtras;
import app.camera.pipeline.CameraPipelineHolder;
import pools.InstanceFactory;
import readers.BaseFrameReader;
import tasks.PendingTask;
import text.TextViewHelper;
import threads.WorkerThreadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TypedWrapper implements SurfaceSource, PresenterCallback, MenuModelCallback, androidx.appcompat.widget.f1_2, FutureListener, ItemSource, FrameReader, com.google.android.material.button.a_2, ConfigSource, InstanceFactory, x0_2, LoaderFactory, DataEncoder, CompleterResolver {
    // Selects which role this instance plays and how the wrapped value is used.
    public final int kind;
    public final Object value;

    /**
     * Kinds 19, 26 and 27 get a GuardedValue around a new Object, a LoaderRegistry(7) and a
     * LoaderCache(500L). Any other kind gets an empty LinkedHashSet.
     */
    public TypedWrapper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 19:
                value = new GuardedValue(new Object());
                break;
            case 26:
                value = new LoaderRegistry(7);
                break;
            case 27:
                value = new LoaderCache(500L);
                break;
            default:
                value = new LinkedHashSet();
                break;
        }
    }

    public TypedWrapper(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public TypedWrapper(Context context) {
        this.kind = 22;
        this.value = new androidx.emoji2.text.n_2(context, 1);
    }

    public TypedWrapper(EditText editText) {
        this.kind = 13;
        this.value = new CameraPipelineHolder(editText);
    }

    public TypedWrapper(TextView textView) {
        this.kind = 14;
        this.value = new TextViewHelper(textView);
    }

    public TypedWrapper(WorkerThreadFactory threadFactory) {
        this.kind = 11;
        // Zero core threads, no upper bound, idle threads end after 60 seconds, and a
        // SynchronousQueue hands each task straight to a thread. Each submit therefore reuses an
        // idle thread or starts a new one.
        this.value = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }

    @Override
    public boolean onSubMenuSelected(MenuModel menu) {
        androidx.appcompat.widget.m menuPresenter = (androidx.appcompat.widget.m) this.value;
        // Returns false at once when menu is the same object already stored on the wrapped value.
        // Otherwise getClass forces a null check on the submenu's item, and the nested callback,
        // if set, decides.
        if (menu == menuPresenter.c) {
            return false;
        }
        ((SubMenuModel) menu).item.getClass();
        PresenterCallback callback = menuPresenter.e;
        if (callback != null) {
            return callback.onSubMenuSelected(menu);
        }
        return false;
    }

    @Override
    public void setSize(int size) {
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        FutureChain chain = (FutureChain) this.value;
        // Makes this one-shot per chain: a second call fails the state check before the first
        // completer can be overwritten.
        AppConfig.checkState("The result can only set once!", chain.completer == null);
        chain.completer = completer;
        return "FutureChain[" + chain + "]";
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        androidx.appcompat.widget.q_2 menuInfo = ((ActionMenuView) this.value).A;
        // Returns true only when the toolbar's listener handles the item and the toolbar's inner
        // collection is empty. A non-empty collection ends in a class-cast error, and every other
        // path returns false.
        if (menuInfo != null) {
            Toolbar toolbar = ((v3_2) menuInfo).a_5;
            Iterator iterator = toolbar.G.b.iterator();
            if (!iterator.hasNext()) {
                z3_2 clickListener = toolbar.I;
                if (clickListener != null ? ((p0_2) clickListener).a.b.onMenuItemSelected(0, item) : false) {
                    return true;
                }
            } else {
                iterator.next().getClass();
                CaptureNode.throwClassCast();
                return false;
            }
        }
        return false;
    }

    @Override
    public void addListener(FrameAvailableListener listener, Executor executor) {
        ((BaseFrameReader) this.value).addListener(new DelegatingAction(4, this, listener), executor);
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public int getStatus() {
        return ((BaseFrameReader) this.value).getStatus();
    }

    @Override
    public ImageFrame getPendingRequest() {
        // The inner reader must have no pending request. A non-null one fails the state check, so
        // this method only ever returns null.
        if (((BaseFrameReader) this.value).getPendingRequest() != null) {
            AppConfig.checkState("Pending request should not be null", false);
            throw null;
        }
        return null;
    }

    @Override
    public Loader createRequest(LoaderFactories factories) {
        // The factories argument is ignored. Each call makes a new loader over the one registry
        // held in value.
        return new DelegatingLoader(1, (LoaderRegistry) this.value);
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
        MenuModelCallback callback = ((ActionMenuView) this.value).v;
        if (callback != null) {
            callback.onMenuModeChange(menu);
        }
    }

    @Override
    public void onFailure(Throwable error) {
    }

    public ByteBuffer getPlaneBuffer() {
        // The three plane accessors need value to be an Image.Plane and read its buffer and
        // strides directly.
        return ((Image.Plane) this.value).getBuffer();
    }

    public int getPixelStride2() {
        return ((Image.Plane) this.value).getPixelStride();
    }

    public int getRowStride2() {
        return ((Image.Plane) this.value).getRowStride();
    }

    @Override
    public void close() {
        ((BaseFrameReader) this.value).close();
    }

    @Override
    public int getCount() {
        return ((BaseFrameReader) this.value).getCount();
    }

    @Override
    public boolean encode(Object obj, File file, EncodeOptions options) {
        InputStream inputStream = (InputStream) obj;
        SizedBufferPool bufferPool = (SizedBufferPool) ((BufferPool) this.value);
        // Borrows a 65536-byte array from the pool. The finally block puts it back even when the
        // copy fails.
        byte[] byteArray = (byte[]) bufferPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                // Copies chunk by chunk until read returns -1 at end of stream. Only the first
                // read bytes of each chunk are written, so a short last chunk is handled.
                int read = inputStream.read(byteArray);
                if (read == -1) {
                    break;
                }
                outputStream.write(byteArray, 0, read);
            }
            // Closing inside the try means a failed flush on close counts as a failure. The second
            // close in finally then has no effect on an already closed FileOutputStream.
            outputStream.close();
            success = true;
        } catch (IOException e) {
            // Errors are logged at debug level 3 only when that level is enabled, and the method
            // reports false. The input stream is never closed here.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException unused) {
                }
            }
            bufferPool.put(byteArray);
        }
        return success;
    }

    @Override
    public boolean equals(Object obj) {
        switch (this.kind) {
            // Kind 8 delegates equality to its FrameGeometry, like hashCode and toString. Other
            // kinds use Object's identity equality.
            case 8:
                return ((FrameGeometry) this.value).equals(obj);
            default:
                return super.equals(obj);
        }
    }

    @Override
    public void onCloseMenu(MenuModel menu, boolean allClosed) {
        // Closing a submenu first closes its whole root menu, then the nested callback, if any, is
        // told.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }
        PresenterCallback callback = ((androidx.appcompat.widget.m) this.value).e;
        if (callback != null) {
            callback.onCloseMenu(menu, allClosed);
        }
    }

    @Override
    public Object getItem(int position) {
        List list = (List) this.value;
        // Out-of-range positions, including negatives, yield an empty string instead of throwing.
        // Example: with size 3, position 3 returns an empty string.
        if (position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return "";
    }

    @Override
    public Surface getSurface() {
        return ((BaseFrameReader) this.value).getSurface();
    }

    @Override
    public int getIndex() {
        return ((BaseFrameReader) this.value).getIndex();
    }

    @Override
    public int hashCode() {
        switch (this.kind) {
            case 8:
                return ((FrameGeometry) this.value).hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override
    public ImageFrame getNextRequest() {
        if (((BaseFrameReader) this.value).getNextRequest() != null) {
            AppConfig.checkState("Pending request should not be null", false);
            throw null;
        }
        return null;
    }

    @Override
    public u0_2 create(Class modelClass, ModelExtras extras) {
        androidx.lifecycle.r0_2 viewModel = null;
        // Scans every entry without stopping. Any entry whose class matches creates a new
        // instance, and no match ends in an illegal-argument error.
        for (InitializerEntry entry : (InitializerEntry[]) this.value) {
            if (entry.modelClass.equals(modelClass)) {
                viewModel = new androidx.lifecycle.r0_2();
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        CaptureNode.throwIllegalArgument("No initializer set for given class ".concat(modelClass.getName()));
        return null;
    }

    @Override
    public int getCapacity() {
        return ((BaseFrameReader) this.value).getCapacity();
    }

    @Override
    public CameraOptions getConfig() {
        // Only kind 1 holds options. Every other kind reports OptionsSnapshot.EMPTY.
        switch (this.kind) {
            case 1:
                return (CameraOptions) this.value;
            default:
                return OptionsSnapshot.EMPTY;
        }
    }

    @Override
    public int size() {
        return ((List) this.value).size();
    }

    public TypedWrapper(com.bumptech.glide.i_2 glideConfig) {
        this.kind = 16;
        // The source map is copied into a new HashMap and wrapped read-only, so later changes to
        // the source do not show through.
        this.value = Collections.unmodifiableMap(new HashMap(glideConfig.a));
    }

    public TypedWrapper(Size size, Rect rect, int rotation) {
        this.kind = 8;
        this.value = new FrameGeometry(size, rect, rotation);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                return ((FrameGeometry) this.value).toString();
            default:
                return super.toString();
        }
    }

    @Override
    public Object build() {
        Object result;
        switch (this.kind) {
            // Kind 20 builds a DecodeJob from the source's cache provider and pool. Every other
            // kind builds a LoadJob from seven fields of value: four executors, two listeners and
            // one more object.
            case 20:
                DecodeJobSource source = (DecodeJobSource) this.value;
                result = new DecodeJob((CacheProvider) source.cacheProvider, (androidx.appcompat.app.u0_2) source.pool);
                break;
            default:
                h4 holder = (h4) this.value;
                result = new LoadJob((DelegatingExecutorService) holder.a_5, (DelegatingExecutorService) holder.b, (DelegatingExecutorService) holder.c, (DelegatingExecutorService) holder.d_3, (JobListener) holder.e, (JobListener) holder.f, (androidx.appcompat.app.u0_2) holder.g);
                break;
        }
        return result;
    }

    @Override
    public void release() {
        ((BaseFrameReader) this.value).release();
    }

    @Override
    public void onSuccess(Object obj) {
        // The cast admits only null or a Void, then the pending task runs.
        Void result = (Void) obj;
        ((PendingTask) this.value).run();
    }
}
