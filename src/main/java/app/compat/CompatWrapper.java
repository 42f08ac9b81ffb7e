/*
 * One class stands in for many unrelated interface implementations: the int kind fixed at
 * construction picks the behaviour in toString, onFailure and onSuccess, and delegate holds the
 * wrapped object. Most other methods ignore kind and cast delegate straight to the type they need,
 * so an instance works only for the methods that match the object it was built around; any other
 * call fails with ClassCastException. Several constructors choose a newer or older platform
 * delegate from Build.VERSION.SDK_INT. The static GhostView fields are a process-wide reflection
 * cache shared by every instance.
 */
package app.compat;

import android.content.ClipData;
import android.content.ClipDescription;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.u0_2;
import androidx.appcompat.widget.n2_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.welrinix.camera.network.model.user.UserProfile;
import com.welrinix.camera.settings.RoliSettingsActivity;

import accessibility.NodeInfo;
import accessibility.NodeProviderLegacy;
import accessibility.NodeProviderModern;
import accessibility.ViewCommand;

import cache.SizedCache;

import camera2.CharacteristicsCompat;
import camera2.DeviceCompat28;
import camera2.DeviceHandlerHolder;
import camera2.SessionCompat28;
import camera2.SessionHandlerHolder;

import checks.AppConfig;

import completer.Completer;
import completer.Resolver;

import dialog.DialogStateFactory;
import dialog.DialogStateRegistry;
import dialog.PayDialogState;

import dialogcache.CachedDialogState;

import dynamicrange.DynamicRanges;
import dynamicrange.ProfilesRanges;

import fragment.FragmentCallback;
import fragment.FragmentRecord;
import fragment.FragmentState;

import function.ValueFunction;

import ghost.GhostViewProxy;

import header.EndOfStreamException;
import header.Reader;

import inputcontent.InputContentWrapper25;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import layout.ChildLayoutParams;

import listenable.ObservableFuture;

import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PopupInfo;

import objects.ObjectUtils;

import provider.DefaultProvider;
import provider.EmptyProvider;
import provider.Provider;
import provider.ProviderFactory;

import quirk.ValueQuirk;

import quirks.QuirkSet;

import session.SessionController;
import session.StringBuilders;

import surface.OutputProcessor;
import surface.ProcessorOutput;

import unit.UnitValue;

import video.SubscribePopup;
import video.VideoRecorder;

import view.ContentBuilder;
import view.ContentCompat;
import view.ContentInfoBuilders;
import view.ContentInfoCompat;
import view.InsetsCompat;
import view.InsetsImpl;
import view.VideoFrameRetriever;
import view.ViewDirectionCompat;
import view.ViewPostCompat;
import view.ViewTagStore;

import wrapper.HandlerWrapper;

public class CompatWrapper implements DismissListener, FutureCallback, Resolver, DialogStateFactory, ViewCommand,
        VideoFrameRetriever, Reader, FlowCollector, GhostViewProxy, n2_2, FragmentCallback, ProviderFactory,
        ContentBuilder, ContentCompat {
    /**
     * Holds the class found by fetchGhostViewClass, or null when the lookup failed or has not run
     * yet.
     */
    public static Class ghostViewClass;
    public static boolean ghostViewClassFetched;
    public static Method addGhostViewMethod;
    public static boolean addGhostViewMethodFetched;
    public static Method removeGhostViewMethod;
    public static boolean removeGhostViewMethodFetched;
    // selects which of the wrapped behaviours this instance provides
    public final int kind;
    /**
     * The wrapped object, whose runtime type depends on the constructor and kind used. It is not
     * final because getProvider fills it in lazily.
     */
    public Object delegate;

    /**
     * Kind 27 builds an accessibility node provider, the modern one on API 26 and up and the
     * legacy one below that, and passes this to it. Every other kind gets a SizedCache(27). For
     * example, new CompatWrapper(5) holds a SizedCache, which is the type createDialogState
     * expects.
     */
    public CompatWrapper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 27:
                if (Build.VERSION.SDK_INT >= 26) {
                    delegate = new NodeProviderModern(this);
                } else {
                    delegate = new NodeProviderLegacy(this);
                }
                return;
            default:
                delegate = new SizedCache(27);
                return;
        }
    }

    /**
     * Tries the lookup only once. The flag is set even when the class is not found, so a failed
     * lookup is not repeated and ghostViewClass stays null.
     */
    public static void fetchGhostViewClass() {
        if (!ghostViewClassFetched) {
            try {
                ghostViewClass = Class.forName("android.view.GhostView");
            } catch (ClassNotFoundException e) {
                Log.i("GhostViewApi21", "Failed to retrieve GhostView class", e);
            }
            ghostViewClassFetched = true;
        }
    }

    /**
     * Reads the dynamic range profiles only on API 33 and up. It returns DynamicRanges.DEFAULT
     * when the API level is lower or the characteristic is absent; otherwise it returns a kind 26
     * wrapper around ProfilesRanges.
     */
    public static CompatWrapper fromCameraCharacteristics(CharacteristicsCompat characteristics) {
        int sdk = Build.VERSION.SDK_INT;
        CompatWrapper ranges = null;
        if (sdk >= 33) {
            DynamicRangeProfiles profiles = (DynamicRangeProfiles) characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES);
            if (profiles != null) {
                AppConfig.checkState("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        sdk >= 33);
                ranges = new CompatWrapper(26, new ProfilesRanges(profiles));
            }
        }
        if (ranges == null) {
            return DynamicRanges.DEFAULT;
        }
        return ranges;
    }

    @Override
    public Object setCompleter(Completer completer) {
        ShowPostAction future = (ShowPostAction) delegate;
        AppConfig.checkState("The result can only set once!", future.completer == null);
        future.completer = completer;
        return "ListFuture[" + this + "]";
    }

    @Override
    public PayDialogState createDialogState(DialogStateRegistry registry) {
        return new CachedDialogState((SizedCache) delegate);
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) delegate).getClip();
    }

    @Override
    public ObservableFuture apply(Object input) {
        // Runs the function synchronously and wraps its result in an already finished future. A
        // null result becomes the shared DismissEndAction.EMPTY.
        return FutureUtils.immediateResult(((ValueFunction) delegate).apply(input));
    }

    @Override
    public void b(MenuModel menu, MenuItem item) {
        ((CascadingPopup) delegate).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public ContentInfoCompat build() {
        // The delegate here is a ContentInfo.Builder. The built ContentInfo is wrapped in a kind
        // 25 instance, which toString and the getters then read.
        return new ContentInfoCompat(new CompatWrapper(((ContentInfo.Builder) delegate).build()));
    }

    /**
     * Does work only when the insets differ from those already stored on the layout, and always
     * returns them unchanged. Whenever they differ it ends with requestLayout.
     */
    @Override
    public InsetsCompat applyWindowInsets(View view, InsetsCompat insets) {
        InsetsImpl impl = insets.impl;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) delegate;
        if (!ObjectUtils.areEqual(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            // Example: a top inset of 24 sets the flag and turns drawing on. A top inset of 0 with
            // no background sets willNotDraw, so the layout skips drawing.
            boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
            coordinatorLayout.o = hasTopInset;
            coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = coordinatorLayout.getChildAt(i);
                    WeakHashMap tags = ViewTagStore.tags;
                    if (ViewPostCompat.getFitsSystemWindows(child)
                            && ((ChildLayoutParams) child.getLayoutParams()).behavior != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public boolean perform(View view) {
        // Moves the view off screen by its own width and makes it transparent, but only when
        // behavior.r accepts the view. It returns whether that happened.
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) delegate;
        if (behavior.r(view)) {
            WeakHashMap tags = ViewTagStore.tags;
            boolean rtl = ViewDirectionCompat.getLayoutDirection(view) == 1;
            // Example: with direction 0 in right-to-left layout the offset is -width, so the view
            // moves left; with direction 0 in left-to-right layout it is +width. Direction 1
            // mirrors both cases.
            int direction = behavior.c;
            // slide the view out on the side it is dismissed towards
            view.offsetLeftAndRight(direction == 0 && rtl || direction == 1 && !rtl ? -view.getWidth() : view.getWidth());
            view.setAlpha(0.0F);
            return true;
        }
        return false;
    }

    @Override
    public void e(MenuModel menu, MenuEntry entry) {
        CascadingPopup popup = (CascadingPopup) delegate;
        Handler handler = popup.handler;
        handler.removeCallbacksAndMessages(null);
        ArrayList infos = popup.popupInfos;
        int size = infos.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menu == ((PopupInfo) infos.get(index)).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        index++;
        PopupInfo next = index < infos.size() ? (PopupInfo) infos.get(index) : null;
        handler.postAtTime(new HoverRunnable(this, next, entry, menu), menu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        UserProfile profile = (UserProfile) value;
        RoliSettingsActivity activity = (RoliSettingsActivity) delegate;
        int stable = RoliSettingsActivity.stableFlags;
        activity.updateProfile(profile);
        return UnitValue.INSTANCE;
    }

    @Override
    public Provider getProvider(int type) {
        if (type == 5) {
            return EmptyProvider.INSTANCE;
        }
        if ((DefaultProvider) delegate == null) {
            delegate = new DefaultProvider();
        }
        return (DefaultProvider) delegate;
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) delegate).getFlags();
    }

    @Override
    public int getUInt16() throws IOException {
        // Big-endian: Java evaluates the left operand first, so the first byte read is the high
        // byte. Example: bytes 0x12 then 0x34 give 0x1234, which is 4660.
        return getUInt8() << 8 | getUInt8();
    }

    @Override
    public short getUInt8() throws IOException {
        int read = ((InputStream) delegate).read();
        if (read == -1) {
            throw new EndOfStreamException();
        }
        return (short) read;
    }

    @Override
    public void reserveEndViewTransition(ViewGroup group, View view) {}

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) delegate;
    }

    @Override
    public void setLinkUri(Uri uri) {
        ContentInfoBuilders.setLinkUri((ContentInfo.Builder) delegate, uri);
    }

    @Override
    public int getSource() {
        return ((ContentInfo) delegate).getSource();
    }

    @Override
    public void setFlags(int flags) {
        ContentInfoBuilders.setFlags((ContentInfo.Builder) delegate, flags);
    }

    /**
     * Always returns null for any id, and findFocus and performAction below likewise report
     * nothing.
     */
    public NodeInfo createNodeInfo(int virtualViewId) {
        return null;
    }

    public NodeInfo findFocus(int focus) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    @Override
    public int read(byte[] buffer, int length) throws IOException {
        int total = 0;
        int count = 0;
        for (; total < length; total += count) {
            count = ((InputStream) delegate).read(buffer, total, length - total);
            if (count == -1) {
                break;
            }
        }
        if (total == 0 && count == -1) {
            throw new EndOfStreamException();
        }
        return total;
    }

    @Override
    public void setExtras(Bundle bundle) {
        ContentInfoBuilders.setExtras((ContentInfo.Builder) delegate, bundle);
    }

    @Override
    public void setVisibility(int visibility) {
        ((View) delegate).setVisibility(visibility);
    }

    @Override
    public long skip(long count) throws IOException {
        InputStream stream = (InputStream) delegate;
        if (count < 0L) {
            return 0L;
        }
        long remaining;
        long skipped;
        for (remaining = count; remaining > 0L; remaining -= skipped) {
            skipped = stream.skip(remaining);
            if (skipped <= 0L) {
                // skip() made no progress: consume one byte to detect the end of the stream
                if (stream.read() == -1) {
                    break;
                }
                skipped = 1L;
            }
        }
        return count - remaining;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 13:
                return super.toString() + "{fragment=" + (FragmentRecord) delegate + "}";
            case 14:
                return super.toString() + "{fragment=" + (FragmentState) delegate + "}";
            case 25:
                return "ContentInfoCompat{" + (ContentInfo) delegate + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        switch (kind) {
            case 1:
                {
                    ((Completer) delegate).setException(t);
                    return;
                }
            case 8:
                com.bumptech.glide.c_2.x("SurfaceProcessorNode", "Downstream node failed to provide Surface.", t);
                return;
            case 15:
                {
                    VideoRecorder recorder = (VideoRecorder) delegate;
                    AppConfig.checkState("In-progress recording shouldn't be null", recorder.inProgressRecording != null);
                    recorder.inProgressRecording.getClass();
                    com.bumptech.glide.c_2.e("Recorder", "Encodings end with error: " + t);
                    recorder.finalizeRecording(recorder.encoderError == null ? 8 : 6);
                    return;
                }
            case 16:
                com.bumptech.glide.c_2.x("VideoEncoderSession", "VideoEncoder configuration failed.", t);
                ((SubscribePopup) delegate).dispose();
                return;
            default:
                synchronized (((SessionController) delegate).lock) {
                    ((SessionController) delegate).openerHandle.opener.stop();
                    int state = StringBuilders.indexOf(((SessionController) delegate).state);
                    if ((state == 3 || state == 5 || state == 6) && !(t instanceof CancellationException)) {
                        com.bumptech.glide.c_2.x("CaptureSession",
                                "Opening session with fail ".concat(StringBuilders.nameOf(((SessionController) delegate).state)), t);
                        ((SessionController) delegate).finishClose();
                    }
                }
                return;
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 1:
                {
                    Completer completer = (Completer) delegate;
                    try {
                        completer.set(result);
                    } catch (Throwable t) {
                        completer.setException(t);
                    }
                    return;
                }
            case 8:
                {
                    ProcessorOutput output = (ProcessorOutput) result;
                    // Throws NullPointerException if the future produced null.
                    output.getClass();
                    OutputProcessor processor = (OutputProcessor) ((u0_2) delegate).b;
                    // Once the processor is released, the output is closed right away instead of
                    // being handed to the processor's executor.
                    if (processor.released.get()) {
                        output.close();
                    } else {
                        processor.execute(new androidx.appcompat.app.l0_2(13, processor, output), new androidx.activity.b_2(13, output));
                    }
                    return;
                }
            case 15:
                {
                    com.bumptech.glide.c_2.e("Recorder", "Encodings end successfully.");
                    VideoRecorder recorder = (VideoRecorder) delegate;
                    recorder.finalizeRecording(recorder.finalizeCode);
                    return;
                }
            case 16:
            default:
                return;
        }
    }

    /**
     * The boolean is ignored and delegate stays null.
     */
    public CompatWrapper(int kind, boolean b) {
        this.kind = kind;
    }

    public CompatWrapper(QuirkSet quirks) {
        // The delegate becomes the quirk's value, or null when the set has no ValueQuirk.
        this.kind = 29;
        ValueQuirk quirk = (ValueQuirk) quirks.get(ValueQuirk.class);
        if (quirk == null) {
            delegate = null;
        } else {
            delegate = quirk.value;
        }
    }

    public CompatWrapper(CameraCaptureSession cameraCaptureSession, Handler handler) {
        // API 28 and up wrap the session directly and drop the handler. Older levels keep the
        // handler beside the session.
        this.kind = 20;
        if (Build.VERSION.SDK_INT >= 28) {
            delegate = new SessionCompat28(cameraCaptureSession, null);
        } else {
            delegate = new HandlerWrapper(cameraCaptureSession, new SessionHandlerHolder(handler));
        }
    }

    public CompatWrapper(CameraDevice device, Handler handler) {
        this.kind = 22;
        if (Build.VERSION.SDK_INT >= 28) {
            // The device is null-checked only on the API 28 and up path.
            delegate = new DeviceCompat28(Objects.requireNonNull(device), null);
        } else {
            delegate = new HandlerWrapper(device, new DeviceHandlerHolder(handler));
        }
    }

    public CompatWrapper(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public CompatWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.kind = 28;
        // API 25 and up use InputContentWrapper25; lower levels use the fallback holder.
        if (Build.VERSION.SDK_INT >= 25) {
            delegate = new InputContentWrapper25(uri, clipDescription, uri2);
        } else {
            delegate = new u0_2(uri, clipDescription, uri2, 20);
        }
    }

    public CompatWrapper(ContentInfo info) {
        this.kind = 25;
        // The getClass call rejects a null ContentInfo before it is stored.
        info.getClass();
        delegate = info;
    }

    public CompatWrapper(ClipData clipData, int source) {
        this.kind = 24;
        // The delegate is a ContentInfo.Builder, which setLinkUri, setFlags, setExtras and build
        // cast to.
        delegate = ContentInfoBuilders.create(clipData, source);
    }
}
