/*
 * Bundles many small helper roles into one class: the int type field picks the role, and the two
 * untyped slots, first and second, hold whatever state that role needs. The roles include a
 * grouped linked map of pooled values (get, put, removeLast), camera and use-case attach tables, a
 * disk-cache key hasher with a bounded memo, per-key lock release, encoder-profile filtering by
 * supported sizes, load and future callbacks, window-inset handling, action-mode wrapping, and
 * lifecycle dispatch up a parent chain. Most instance methods cast first and second to the types
 * their role stores. An instance must therefore be built with the constructor or type code
 * matching the methods later called on it, or those casts throw ClassCastException.
 */
package app.camera.pipeline;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.t_2;
import androidx.appcompat.app.u0_2;
import androidx.appcompat.widget.h4;
import androidx.appcompat.widget.n3_2;
import androidx.emoji2.text.l_2;
import androidx.emoji2.text.x_2;
import androidx.fragment.app.j0_2;
import androidx.fragment.app.r_2;
import androidx.fragment.app.v_2;
import androidx.lifecycle.g0_2;
import androidx.viewpager.widget.ViewPager;

import actionmode.ActionModeCallback;
import actionmode.ActionModeHandle;

import binding.ViewBinding;

import bitmappool.BitmapPool;
import bitmappool.DismissEndAction;
import bitmappool.ItemFactory;
import bitmappool.LinkedEntry;

import bitmapresource.BitmapHolder;
import bitmapresource.BitmapWriter;
import bitmapresource.PayDialogState;
import bitmapresource.RecyclableStream;

import callback.ResultCallback;

import cameracore.AppContext;
import cameracore.CameraUnavailableError;
import cameracore.ImageQueue;
import cameracore.InitializationError;
import cameracore.PendingValue;
import cameracore.RequestCancelledError;
import cameracore.SurfaceResult;

import cameraimpl.AttachInfo;
import cameraimpl.CameraConfig;
import cameraimpl.CameraState;
import cameraimpl.CameraType;
import cameraimpl.CaptureResult;
import cameraimpl.EncoderProfilesInfo;
import cameraimpl.EncoderProfilesProvider;
import cameraimpl.ObservableSource;
import cameraimpl.ObserverWrapper;
import cameraimpl.ProfileSet;
import cameraimpl.QuirkSet;
import cameraimpl.SessionBuilder;
import cameraimpl.SessionSettings;
import cameraimpl.SessionState;
import cameraimpl.UseCaseSettings;
import cameraimpl.VideoProfileInfo;

import checks.AppConfig;

import com.bumptech.glide.load.data.d;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.welrinix.camera.network.model.order.PayResponse;
import com.welrinix.camera.pop.BasePopup;
import com.welrinix.camera.pop.SubscribePopup;
import com.welrinix.camera.pop.TaskRunnable;

import completion.Completer;
import completion.SettableResult;

import concurrent.ResultFuture;

import decode.HeaderListener;

import diskcache.DigestHolder;
import diskcache.LockEntry;
import diskcache.LockPool;

import emojimetadata.GlyphSource;

import emojitext.EmojiEditableFactory;
import emojitext.EmojiTextWatcher;

import engine.CacheStrategy;
import engine.DataGenerator;
import engine.GeneratorCallback;
import engine.SourceKey;
import engine.TransformedResource;

import extensions.ExtensionImpl;

import flatbuffer.FlatTable;

import functional.ResultConsumer;

import futures.FutureAdapter;

import loading.CacheKey;
import loading.EncodingStrategy;
import loading.ShowPostAction;
import loading.SynchronizedLazy;

import logging.ErrorLogger;

import matrix.MatrixSource;
import matrix.MatrixValues;

import modelloader.LoadData;

import observer.StateObserver;

import paintcompat.PaintSupport;

import pools.PoolSupport;

import quirks.SizeQuirk;

import signal.CancelListener;

import strings.StringSupport;

import support.Checks;

import util.BoundedCache;
import util.ExceptionCatchingStream;
import util.HexChars;
import util.Preconditions;

import viewcompat.InsetsListener;
import viewcompat.InsetsSupport;
import viewcompat.ViewAnimator;
import viewcompat.ViewSupport;
import viewcompat.WindowInsetsWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;

public final class CameraPipelineHolder implements ActionModeCallback, CancelListener, ResultCallback, InsetsListener,
        ReceivePayResult, ObservableSource, EncoderProfilesProvider, d, ViewBinding, SynchronizedLazy,
        PayDialogState, CaptureResult {
    // Selects which role this instance plays in the methods that switch on it.
    public final int type;

    /**
     * Primary slot whose runtime type depends on type, for example a LinkedEntry head sentinel, a
     * BoundedCache, a CopyOnWriteArrayList of listeners, a wrapped CaptureResult, or a Completer.
     */
    public Object first;

    /**
     * Secondary slot, also role-dependent, for example the key-to-entry HashMap, a LockPool, a
     * fragment manager, a filter holder, or a ScheduledFuture.
     */
    public Object second;

    /**
     * Builds the no-argument state for several roles. 15 is a lock object plus a camera map for
     * registerCameras and getCameras. 23 is a sentinel head plus key-to-entry map for the grouped
     * linked map. 24 is a lock map plus a LockPool for releaseLock. 25 is a 1000-entry
     * BoundedCache plus a pool created with size 10 that getSafeKey borrows digest holders from.
     */
    public CameraPipelineHolder(int type) {
        this.type = type;
        switch (type) {
            case 15:
                this.first = new Object();
                this.second = new LinkedHashMap<>();
                new HashSet<>();
                return;
            case 18:
                this.first = new g0_2();
                this.second = new HashMap<>();
                return;
            case 23:
                this.first = new LinkedEntry(null);
                this.second = new HashMap<>();
                return;
            case 24:
                this.first = new HashMap<>();
                this.second = new LockPool(0);
                return;
            case 25:
                this.first = new BoundedCache(1000L);
                this.second = PoolSupport.create(10, new ItemFactory(2));
                return;
            default:
                new HashSet<>();
                return;
        }
    }

    /**
     * Decodes through ImageDecoder with a HeaderListener carrying the target width, height and
     * options. Any result that is not an AnimatedImageDrawable, such as a still frame decoded as a
     * BitmapDrawable, is rejected with IOException instead of being wrapped.
     */
    public static com.bumptech.glide.load.resource.drawable.a_2 decodeAnimatedWebp(ImageDecoder.Source source,
            int width, int height, ShowPostAction options) throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(source, new HeaderListener(width, height, options));
        if (!(drawable instanceof AnimatedImageDrawable)) {
            throw new IOException("Received unexpected drawable type for animated webp, failing: " + drawable);
        }
        return new com.bumptech.glide.load.resource.drawable.a_2(0, (AnimatedImageDrawable) drawable);
    }

    // Deletes a whole emoji span when the cursor sits at its edge or inside it.
    public static boolean deleteEmojiSpan(Editable editable, KeyEvent event, boolean forwardDelete) {
        // Only unmodified delete keys are handled; with Shift, Ctrl or other meta state the method
        // returns false and normal key handling runs.
        if (KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // Requires a collapsed cursor; a range selection or a missing selection (-1) falls
            // through to default deletion.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                x_2[] spans = editable.getSpans(selectionStart, selectionEnd, x_2.class);
                if (spans != null && spans.length > 0) {
                    for (x_2 span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // Forward delete matches a span starting at the cursor, backspace a span
                        // ending at it, and either matches a cursor strictly inside. Example: a
                        // span at 4..6 with the cursor at 6 is removed by backspace, but forward
                        // delete at 6 does not match it.
                        if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd) {
                            // The first matching span wins; returning true tells the caller the
                            // key event is consumed.
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Forwards the event to the parent r_2's holder first, passing true, and because that holder
     * recurses the same way, the outermost ancestor is reached before this level. Afterwards the
     * local listener list in first is inspected.
     */
    public void dispatchPreCreated(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchPreCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Same parent-first order as dispatchPreCreated, for the created event.
     */
    public void dispatchCreated(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the activity-created event, recursing with true.
     */
    public void dispatchActivityCreated(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchActivityCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the view-created event.
     */
    public void dispatchViewCreated(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchViewCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Like dispatchPreCreated, but it also reads manager.o.c before walking up the parent chain.
     */
    public void dispatchAttached(boolean onlyRecursive) {
        j0_2 manager = (j0_2) this.second;
        v_2 hostContext = manager.o.c;
        r_2 parent = manager.q;
        if (parent != null) {
            parent.f().l.dispatchAttached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the started event; ancestors are handled before the local listener
     * list.
     */
    public void dispatchStarted(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchStarted(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the resumed event.
     */
    public void dispatchResumed(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchResumed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the paused event.
     */
    public void dispatchPaused(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchPaused(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the stopped event.
     */
    public void dispatchStopped(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchStopped(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the save-instance-state event.
     */
    public void dispatchSaveInstanceState(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchSaveInstanceState(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the view-destroyed event.
     */
    public void dispatchViewDestroyed(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchViewDestroyed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Parent-first dispatch for the destroyed event.
     */
    public void dispatchDestroyed(boolean onlyRecursive) {
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchDestroyed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Lookup for the grouped linked map (role 23). A missing key gets a new empty entry. For an
     * existing key, offer() is called on the passed key, since the stored entry already holds an
     * equal key.
     */
    public Object get(DismissEndAction key) {
        HashMap entries = (HashMap) this.second;
        LinkedEntry entry = (LinkedEntry) entries.get(key);
        if (entry == null) {
            entry = new LinkedEntry(key);
            entries.put(key, entry);
        } else {
            key.offer();
        }
        // Unlink the entry and move it right after the head.
        LinkedEntry previous = entry.prev;
        // Moving the entry right behind the head makes recently requested groups sit at the front,
        // so removeLast, which starts from the back, evicts the least recently requested groups
        // first.
        previous.next = entry.next;
        entry.next.prev = previous;
        (entry.next = (entry.prev = (LinkedEntry) this.first).next).prev = entry;
        entry.prev.next = entry;
        ArrayList values = entry.values;
        int size;
        if (values != null) {
            size = values.size();
        } else {
            size = 0;
        }
        // Pops the newest value of the group, so values [a, b] yield b. An empty group returns
        // null but stays linked until removeLast drops it.
        if (size > 0) {
            ArrayList remaining = entry.values;
            size--;
            return remaining.remove(size);
        }
        return null;
    }

    /**
     * Merges the SessionSettings of every attached use case into one builder in the
     * LinkedHashMap's insertion order, and logs the attached names with the camera id held in
     * first (role 20).
     */
    public SessionBuilder collectUseCaseState() {
        SessionBuilder builder = new SessionBuilder();
        ArrayList arrayList = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.second).entrySet()) {
            AttachInfo info = (AttachInfo) entry.getValue();
            if (info.attached) {
                builder.add(info.sessionSettings);
                arrayList.add((String) entry.getKey());
            }
        }
        com.bumptech.glide.c_2.e("UseCaseAttachState", "All use case: " + arrayList + " for camera: " + (String) this.first);
        return builder;
    }

    /**
     * Despite the name, returns a read-only snapshot of the attached use cases' SessionSettings,
     * not their names.
     */
    public Collection collectUseCaseAttachedNames() {
        ArrayList arrayList = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.second).entrySet()) {
            if (((AttachInfo) entry.getValue()).attached) {
                arrayList.add(((AttachInfo) entry.getValue()).sessionSettings);
            }
        }
        return Collections.unmodifiableCollection(arrayList);
    }

    /**
     * Read-only snapshot of the UseCaseSettings of attached entries, in insertion order; detached
     * entries are skipped.
     */
    public Collection collectUseCaseBindings() {
        ArrayList arrayList = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.second).entrySet()) {
            if (((AttachInfo) entry.getValue()).attached) {
                arrayList.add(((AttachInfo) entry.getValue()).useCaseSettings);
            }
        }
        return Collections.unmodifiableCollection(arrayList);
    }

    /**
     * Copies the values while holding the lock in first, the same lock registerCameras holds, so
     * callers iterate a snapshot that later registrations do not change.
     */
    public LinkedHashSet getCameras() {
        synchronized (this.first) {
            return new LinkedHashSet<>(((LinkedHashMap) this.second).values());
        }
    }

    /**
     * Free slots equal the reader's max image count minus the images still acquired; for example,
     * max 4 with 3 acquired gives 1. Must run on the main thread after the ImageQueue is set, or
     * checkState fails.
     */
    public int getAvailableImageCount() {
        AppConfig.checkMainThread();
        AppConfig.checkState("The ImageReader is not initialized.", (ImageQueue) this.first != null);
        ImageQueue queue = (ImageQueue) this.first;
        synchronized (queue.lock) {
            return queue.reader.getMaxImageCount() - queue.acquiredCount;
        }
    }

    /**
     * Returns the lowercase-or-uppercase hex digest (per HexChars.digits) of the key's disk-cache
     * bytes, memoized in the BoundedCache. The memo lock is released while hashing, so two threads
     * may hash the same key at once; the later put stores an identical string.
     */
    public String getSafeKey(CacheKey key) {
        String safeKey;
        synchronized ((BoundedCache) this.first) {
            safeKey = (String) ((BoundedCache) this.first).get(key);
        }
        if (safeKey == null) {
            // A digest holder is borrowed from the pool and handed back with d() in finally, even
            // if updateDiskCacheKey throws.
            DigestHolder holder = (DigestHolder) ((u0_2) this.second).l();
            try {
                key.updateDiskCacheKey(holder.digest);
                byte[] bytes = holder.digest.digest();
                char[] buffer = HexChars.buffer;
                // HexChars.buffer is shared by all callers, so it is locked while it is filled and
                // copied into the String.
                synchronized (buffer) {
                    for (int i = 0; i < bytes.length; i++) {
                        byte value = bytes[i];
                        int index = i * 2;
                        char[] digits = HexChars.digits;
                        // Each byte becomes two hex digits, high nibble first; 0x3C gives
                        // digits[3] then digits[12]. Masking with 0xff prevents sign extension on
                        // negative bytes such as 0x9A.
                        buffer[index] = digits[(value & 0xff) >>> 4];
                        buffer[index + 1] = digits[value & 0xf];
                    }
                    safeKey = new String(buffer);
                }
            } finally {
                ((u0_2) this.second).d(holder);
            }
        }
        synchronized ((BoundedCache) this.first) {
            ((BoundedCache) this.first).put(key, safeKey);
            return safeKey;
        }
    }

    public boolean checkEmojiSpan(CharSequence cs, int start, int end, androidx.emoji2.text.p_2 span) {
        // span.c caches the result: 0 means not yet checked, 1 means no glyph, 2 means drawable.
        // This way each span is measured with the paint only once.
        if (span.c == 0) {
            androidx.emoji2.text.d glyphChecker = (androidx.emoji2.text.d) this.second;
            FlatTable table = span.b();
            int offset = table.offsetOf(8);
            if (offset != 0) {
                ((ByteBuffer) table.buffer).getShort(offset + table.position);
            }
            // A per-thread StringBuilder is reused and reset, so collecting cs[start, end)
            // allocates no new builder per call and needs no locking.
            ThreadLocal<StringBuilder> threadLocal = androidx.emoji2.text.d.b;
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = threadLocal.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(cs.charAt(start));
                start++;
            }
            TextPaint paint = glyphChecker.a;
            String text = sb.toString();
            // The cached answer is 2 when PaintSupport.hasGlyph reports the paint from second can
            // draw the collected text, otherwise 1.
            span.c = PaintSupport.hasGlyph(paint, text) ? 2 : 1;
        }
        return span.c == 2;
    }

    /**
     * Adds each id in source.e, deduplicated in order by the LinkedHashSet, mapped to what
     * source.a(id) returns. A CameraUnavailableError becomes an InitializationError, but ids added
     * before the failing one stay in the map.
     */
    public void registerCameras(h4 source) throws InitializationError {
        synchronized (this.first) {
            try {
                for (String cameraId : new LinkedHashSet<String>((ArrayList) source.e)) {
                    com.bumptech.glide.c_2.e("CameraRepository", "Added camera: " + cameraId);
                    ((LinkedHashMap) this.second).put(cameraId, source.a(cameraId));
                }
            } catch (CameraUnavailableError e) {
                throw new InitializationError(e);
            }
        }
    }

    /**
     * An unknown use-case name yields false rather than an exception.
     */
    public boolean isCameraAttached(String cameraId) {
        LinkedHashMap attachInfos = (LinkedHashMap) this.second;
        if (!attachInfos.containsKey(cameraId)) {
            return false;
        }
        return ((AttachInfo) attachInfos.get(cameraId)).attached;
    }

    /**
     * Checks on the main thread that at least one image slot is free, failing with the given
     * message when every slot is acquired.
     */
    public void throwTooManyImages() {
        AppConfig.checkMainThread();
        AppConfig.checkState("Too many acquire images. Close image to be able to process next.",
                getAvailableImageCount() > 0);
        throw null;
    }

    /**
     * Appends a value to its key's group. A new key is linked at the tail, just before the head,
     * so it is the first eviction candidate until get moves it to the front.
     */
    public void put(DismissEndAction key, Object value) {
        HashMap hashMap = (HashMap) this.second;
        LinkedEntry entry = (LinkedEntry) hashMap.get(key);
        if (entry == null) {
            entry = new LinkedEntry(key);
            entry.prev = entry;
            LinkedEntry head = (LinkedEntry) this.first;
            entry.prev = head.prev;
            entry.next = head;
            head.prev = entry;
            entry.prev.next = entry;
            hashMap.put(key, entry);
        } else {
            // The key is already present, so offer() is called on the passed duplicate key while
            // the stored one is kept.
            key.offer();
        }
        // The values list is created lazily on the first put for a group.
        if (entry.values == null) {
            entry.values = new ArrayList<>();
        }
        entry.values.add(value);
    }

    /**
     * Drops one holder of safeKey's lock. Holders 2 become 1 and the entry stays; 1 becomes 0 and
     * the entry is removed and recycled into the LockPool, which keeps at most 10 spares. An
     * unknown key or a count below 1 throws.
     */
    public void releaseLock(String safeKey) {
        LockEntry lockEntry;
        synchronized (this) {
            Object found = ((HashMap) this.first).get(safeKey);
            Preconditions.checkNotNull(found, "Argument must not be null");
            lockEntry = (LockEntry) found;
            int holders = lockEntry.holders;
            if (holders < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey
                        + ", interestedThreads: " + lockEntry.holders);
            }
            if ((lockEntry.holders = holders - 1) == 0) {
                LockEntry removed = (LockEntry) ((HashMap) this.first).remove(safeKey);
                // Guards that the map really held this same entry before it goes back to the pool.
                if (!removed.equals(lockEntry)) {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + lockEntry
                            + ", but actually removed: " + removed + ", safeKey: " + safeKey);
                }
                LockPool lockPool = (LockPool) this.second;
                synchronized (lockPool.pool) {
                    if (lockPool.pool.size() < 10) {
                        lockPool.pool.offer(removed);
                    }
                }
            }
        }
        // Unlocking happens after the synchronized block, so the map monitor is not held while the
        // per-key lock is released.
        lockEntry.lock.unlock();
    }

    /**
     * Evicts from the back: starting at head.prev, it pops the newest value of the first non-empty
     * group it reaches. Each empty group it passes is unlinked, removed from the map and has
     * offer() called on its key. Returns null once only the head remains.
     */
    public Object removeLast() {
        LinkedEntry head = (LinkedEntry) this.first;
        LinkedEntry entry = head.prev;
        while (true) {
            boolean isHead = entry.equals(head);
            Object key = entry.key;
            Object removed = null;
            if (isHead) {
                return null;
            }
            ArrayList values = entry.values;
            int size;
            if (values != null) {
                size = values.size();
            } else {
                size = 0;
            }
            if (size > 0) {
                ArrayList remaining = entry.values;
                size--;
                removed = remaining.remove(size);
            }
            if (removed != null) {
                return removed;
            }
            // Drop the empty entry and continue with the one before it.
            LinkedEntry previous = entry.prev;
            previous.next = entry.next;
            entry.next.prev = previous;
            ((HashMap) this.second).remove(key);
            ((DismissEndAction) key).offer();
            // Unlinking leaves entry.prev intact, so the walk still moves one step toward the
            // front.
            entry = entry.prev;
        }
    }

    /**
     * Unknown names are ignored. Otherwise the settings are replaced while the attached and active
     * flags are carried over, so an update never attaches or detaches a use case.
     */
    public void updateUseCase(String useCaseName, SessionSettings sessionSettings, UseCaseSettings useCaseSettings) {
        LinkedHashMap attachInfos = (LinkedHashMap) this.second;
        if (!attachInfos.containsKey(useCaseName)) {
            return;
        }
        AttachInfo info = new AttachInfo(sessionSettings, useCaseSettings);
        AttachInfo previous = (AttachInfo) attachInfos.get(useCaseName);
        info.attached = previous.attached;
        info.active = previous.active;
        attachInfos.put(useCaseName, info);
    }

    /**
     * Delegates to the CaptureResult in first. Without one it logs an error and returns 0.
     */
    @Override
    public long getTimestamp() {
        CaptureResult result = (CaptureResult) this.first;
        if (result != null) {
            return result.getTimestamp();
        }
        ErrorLogger.logError("No timestamp is available.");
        return 0L;
    }

    @Override
    public WindowInsetsWrapper applyWindowInsets(View view, WindowInsetsWrapper insets) {
        // Role 7 is a pager that combines its children's insets; every other role is the
        // bottom-sheet padding handler.
        switch (this.type) {
            case 7:
                {
                    ViewGroup viewPager = (ViewPager) this.second;
                    WindowInsetsWrapper applied = ViewSupport.onApplyWindowInsets(view, insets);
                    // Only unconsumed insets are sent to the children. Each side of the result is
                    // the minimum that any child left over, so if one child returns left 0 and
                    // another 24, the pager reports left 0. The Rect in first is reused across
                    // calls.
                    if (!applied.impl.isConsumed()) {
                        Rect rect = (Rect) this.first;
                        rect.left = applied.getLeft();
                        rect.top = applied.getTop();
                        rect.right = applied.getRight();
                        rect.bottom = applied.getBottom();
                        int childCount = viewPager.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            WindowInsetsWrapper childInsets = ViewSupport.dispatchApplyWindowInsets(
                                    viewPager.getChildAt(i), applied);
                            rect.left = Math.min(childInsets.getLeft(), rect.left);
                            rect.top = Math.min(childInsets.getTop(), rect.top);
                            rect.right = Math.min(childInsets.getRight(), rect.right);
                            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
                        }
                        applied = applied.replace(rect.left, rect.top, rect.right, rect.bottom);
                    }
                    return applied;
                }
            default:
                {
                    androidx.appcompat.app.q0_2 state = (androidx.appcompat.app.q0_2) this.first;
                    com.google.android.material.internal.k_2 initialPadding =
                            (com.google.android.material.internal.k_2) this.second;
                    int initialStart = initialPadding.a;
                    int initialEnd = initialPadding.b;
                    int initialBottom = initialPadding.c;
                    boolean useGestureInsets = state.a;
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) state.b;
                    // The top inset is stored on the behavior before padding is computed.
                    bottomSheetBehavior.s = insets.getTop();
                    boolean isRtl = com.google.android.material.internal.i_2.f(view);
                    int bottom = view.getPaddingBottom();
                    int left = view.getPaddingLeft();
                    int right = view.getPaddingRight();
                    boolean paddingBottomEnabled = bottomSheetBehavior.n;
                    // When n is set, bottom padding becomes the bottom inset plus the initial
                    // bottom padding; for example, 48 plus 16 gives 64.
                    if (paddingBottomEnabled) {
                        bottom = (bottomSheetBehavior.r = insets.getBottom()) + initialBottom;
                    }
                    if (bottomSheetBehavior.o) {
                        // Under RTL the initial end padding sits on the left, so start and end are
                        // swapped before the side insets are added.
                        int start = isRtl ? initialEnd : initialStart;
                        left = insets.getLeft() + start;
                    }
                    if (bottomSheetBehavior.p) {
                        int end = !isRtl ? initialEnd : initialStart;
                        right = insets.getRight() + end;
                    }
                    view.setPadding(left, view.getPaddingTop(), right, bottom);
                    if (useGestureInsets) {
                        bottomSheetBehavior.l = insets.impl.getGestureInsets().bottom;
                    }
                    // H() is called only when the bottom inset or the gesture inset was recorded.
                    if (paddingBottomEnabled || useGestureInsets) {
                        bottomSheetBehavior.H();
                    }
                    return insets;
                }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionModeHandle mode, Menu menu) {
        // Forwards to the wrapped callback in first.
        return ((ActionModeCallback) this.first).onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionModeHandle mode, MenuItem item) {
        // Forwards the click to the wrapped callback unchanged.
        return ((ActionModeCallback) this.first).onActionItemClicked(mode, item);
    }

    @Override
    public boolean encode(Object data, File file, ShowPostAction showPostAction) {
        // Requires data to be a TransformedResource whose drawable is a BitmapDrawable. The bitmap
        // is wrapped with the BitmapPool in first and written by the writer in second.
        return ((BitmapWriter) this.second).encode(new BitmapHolder(((BitmapPool) this.first),
                ((BitmapDrawable) ((TransformedResource) data).get()).getBitmap()), file, showPostAction);
    }

    @Override
    public void registerCaptureCallbackDispatcher(Executor executor, StateObserver observer) {
        // When an observer is registered again, its previous wrapper is deactivated before the
        // replacement is stored. The follow-up work then runs on AppContext.executor() with both
        // wrappers.
        synchronized ((HashMap) this.second) {
            ObserverWrapper previous = (ObserverWrapper) ((HashMap) this.second).get(observer);
            if (previous != null) {
                previous.active.set(false);
            }
            ObserverWrapper wrapper = new ObserverWrapper(executor, observer);
            ((HashMap) this.second).put(observer, wrapper);
            AppContext.executor().execute(new l_2(this, previous, wrapper, 4));
            return;
        }
    }

    @Override
    public ResultFuture fetchData() {
        // Builds the future from a callback object wrapping this holder.
        return FutureAdapter.getFuture(new androidx.camera.lifecycle.d(2, this));
    }

    @Override
    public EncodingStrategy getEncodeStrategy(ShowPostAction showPostAction) {
        // Always TRANSFORMED, whatever the options.
        return EncodingStrategy.TRANSFORMED;
    }

    @Override
    public View getRoot() {
        return (LinearLayout) this.first;
    }

    @Override
    public void h(Exception e) {
        DataGenerator generator = (DataGenerator) this.second;
        LoadData loadData = (LoadData) this.first;
        // The failure is reported only if the generator is still running this exact LoadData;
        // callbacks from an earlier, replaced load are ignored.
        LoadData current = generator.loadData;
        if (current != null && current == loadData) {
            GeneratorCallback callback = generator.callback;
            SourceKey originalKey = generator.originalKey;
            com.bumptech.glide.load.data.e_2 fetcher = loadData.fetcher;
            callback.onFailed(originalKey, e, fetcher, fetcher.c());
        }
    }

    @Override
    public ProfileSet getCaptureConfig(int profileId) {
        CameraPipelineHolder filter = (CameraPipelineHolder) this.second;
        EncoderProfilesProvider provider = (EncoderProfilesProvider) this.first;
        if (provider.isCaptureSupported(profileId)) {
            ProfileSet profiles = provider.getCaptureConfig(profileId);
            if (!((ArrayList) filter.first).isEmpty()) {
                if (profiles == null) {
                    return null;
                }
                if (!((ArrayList) filter.first).isEmpty()) {
                    ArrayList arrayList = new ArrayList<>();
                    for (VideoProfileInfo videoProfileInfo : (List<VideoProfileInfo>) profiles.getVideoProfiles()) {
                        if (((Set) filter.second).contains(new Size(videoProfileInfo.width, videoProfileInfo.height))) {
                            arrayList.add(videoProfileInfo);
                        }
                    }
                    if (arrayList.isEmpty()) {
                        return null;
                    }
                    return EncoderProfilesInfo.create(profiles.getDuration(), profiles.getFileFormat(),
                            profiles.getAudioProfiles(), arrayList);
                }
                return profiles;
            }
            return profiles;
        }
        return null;
    }

    @Override
    public CameraConfig getCameraConfig() {
        // Returns the CameraConfig stored in second.
        return (CameraConfig) this.second;
    }

    @Override
    public CameraState getCameraState() {
        // Falls back to CameraState.UNKNOWN when no CaptureResult is wrapped.
        CaptureResult result = (CaptureResult) this.first;
        if (result != null) {
            return result.getCameraState();
        }
        return CameraState.UNKNOWN;
    }

    @Override
    public void l(Object data) {
        DataGenerator generator = (DataGenerator) this.second;
        LoadData loadData = (LoadData) this.first;
        // Same staleness guard as h: results for a LoadData the generator no longer tracks are
        // dropped.
        LoadData current = generator.loadData;
        if (current != null && current == loadData) {
            CacheStrategy cacheStrategy = generator.helper.cacheStrategy;
            // Non-null data the cache strategy accepts is kept on the generator and the job is
            // rescheduled, so it is written to the data cache before use. Other data goes straight
            // to onReady.
            if (data != null && cacheStrategy.isDataCacheable(loadData.fetcher.c())) {
                generator.dataToCache = data;
                generator.callback.reschedule();
                return;
            }
            GeneratorCallback callback = generator.callback;
            CacheKey sourceKey = loadData.sourceKey;
            com.bumptech.glide.load.data.e_2 fetcher = loadData.fetcher;
            callback.onReady(sourceKey, data, fetcher, fetcher.c(), generator.originalKey);
        }
    }

    @Override
    public boolean isCaptureSupported(int profileId) {
        CameraPipelineHolder filter = (CameraPipelineHolder) this.second;
        EncoderProfilesProvider provider = (EncoderProfilesProvider) this.first;
        if (provider.isCaptureSupported(profileId)) {
            if (!((ArrayList) filter.first).isEmpty()) {
                ProfileSet profiles = provider.getCaptureConfig(profileId);
                if (profiles == null) {
                    return false;
                }
                if (((ArrayList) filter.first).isEmpty()) {
                    return !profiles.getVideoProfiles().isEmpty();
                }
                Iterator iterator = profiles.getVideoProfiles().iterator();
                Size size;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }
                    VideoProfileInfo videoProfileInfo = (VideoProfileInfo) iterator.next();
                    size = new Size(videoProfileInfo.width, videoProfileInfo.height);
                } while (!((Set) filter.second).contains(size));
            }
            return true;
        }
        return false;
    }

    @Override
    public CameraType getCameraType() {
        // Falls back to CameraType.UNKNOWN when no CaptureResult is wrapped.
        CaptureResult result = (CaptureResult) this.first;
        if (result != null) {
            return result.getCameraType();
        }
        return CameraType.UNKNOWN;
    }

    @Override
    public void onDestroyActionMode(ActionModeHandle mode) {
        ((ActionModeCallback) this.first).onDestroyActionMode(mode);
        androidx.appcompat.app.f0_2 delegate = (androidx.appcompat.app.f0_2) this.second;
        if (delegate.w != null) {
            delegate.l_3.getDecorView().removeCallbacks(delegate.x);
        }
        if (delegate.v != null) {
            ViewAnimator running = delegate.y;
            // An animation still running in y is cancelled before a new fade to alpha 0 starts.
            // The new fade is stored in y so a later call can cancel it.
            if (running != null) {
                running.cancel();
            }
            ViewAnimator fadeOut = ViewSupport.animate(delegate.v);
            fadeOut.alpha(0.0F);
            delegate.y = fadeOut;
            fadeOut.setListener(new t_2(2, this));
        }
        ((androidx.appcompat.app.n_2) delegate.n).onSupportActionModeFinished(delegate.u);
        // u is cleared only after n has been told the mode finished, so the callback still
        // receives the old mode.
        delegate.u = null;
        ViewGroup group = delegate.A;
        InsetsSupport.requestApplyInsets(group);
        delegate.J();
    }

    @Override
    public void onCancel() {
        ((Animator) this.first).end();
        if (j0_2.C(2)) {
            Log.v("FragmentManager",
                    "Animator from operation " + (androidx.fragment.app.t0_2) this.second + " has been canceled.");
        }
    }

    @Override
    public void onDecodeComplete(BitmapPool pool, Bitmap bitmap) {
        try {
            IOException exception = ((ExceptionCatchingStream) this.second).exception;
            if (exception != null) {
                if (bitmap != null) {
                    pool.put(bitmap);
                }
                throw exception;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public void onBramelioTransResult(ResponseParams params) {
        BasePopup popup = (SubscribePopup) this.first;
        Activity activity = popup.activity;
        PayResponse response = (PayResponse) this.second;
        activity.runOnUiThread(new l_2(params, popup, response, 2));
    }

    @Override
    public void onObtainBounds() {
        RecyclableStream stream = (RecyclableStream) this.first;
        synchronized (stream) {
            stream.markLimit = stream.buffer.length;
        }
    }

    @Override
    public void onPluginError(Throwable error) {
        Activity activity = ((SubscribePopup) this.first).activity;
        PayResponse response = (PayResponse) this.second;
        activity.runOnUiThread(new TaskRunnable(1, response, error));
    }

    @Override
    public boolean onPrepareActionMode(ActionModeHandle mode, Menu menu) {
        ViewGroup group = ((androidx.appcompat.app.f0_2) this.second).A;
        InsetsSupport.requestApplyInsets(group);
        return ((ActionModeCallback) this.first).onPrepareActionMode(mode, menu);
    }

    @Override
    public int getStatusCode() {
        CaptureResult result = (CaptureResult) this.first;
        if (result != null) {
            return result.getStatusCode();
        }
        return 1;
    }

    @Override
    public void unregisterCaptureCallbackDispatcher(StateObserver observer) {
        synchronized ((HashMap) this.second) {
            ObserverWrapper wrapper = (ObserverWrapper) ((HashMap) this.second).remove(observer);
            if (wrapper != null) {
                wrapper.active.set(false);
                AppContext.executor().execute(new androidx.appcompat.app.l0_2(9, this, wrapper));
            }
        }
    }

    @Override
    public String toString() {
        // Role 21 prints the nine values of the matrix and role 23 prints the grouped map; roles
        // 22, 24 and all others fall back to Object.toString.
        switch (this.type) {
            case 21:
                String str = "[ ";
                if (((MatrixValues) this.first) != null) {
                    for (int i = 0; i < 9; i++) {
                        str = n3_2.o(str).append(((MatrixValues) this.first).values[i]).append(" ").toString();
                    }
                }
                StringBuilder builder = StringSupport.builderOf(str, "] ");
                builder.append((MatrixValues) this.first);
                return builder.toString();
            case 22:
            case 24:
            default:
                return super.toString();
            case 23:
                // Prints each group from front to back as {key:count} and trims the trailing ", ".
                // For example, two groups give "GroupedLinkedMap( {k1:2}, {k2:0} )"; an empty map
                // gives "GroupedLinkedMap(  )".
                StringBuilder sb = new StringBuilder();
                sb.append("GroupedLinkedMap( ");
                LinkedEntry head = (LinkedEntry) this.first;
                boolean hasEntries = false;
                for (LinkedEntry entry = head.next; !entry.equals(head); entry = entry.next) {
                    hasEntries = true;
                    sb.append('{');
                    sb.append(entry.key);
                    sb.append(':');
                    ArrayList values = entry.values;
                    sb.append(values != null ? values.size() : 0);
                    sb.append("}, ");
                }
                if (hasEntries) {
                    sb.delete(sb.length() - 2, sb.length());
                }
                sb.append(" )");
                return sb.toString();
        }
    }

    @Override
    public SessionState getSessionState() {
        CaptureResult result = (CaptureResult) this.first;
        if (result != null) {
            return result.getSessionState();
        }
        return SessionState.UNKNOWN;
    }

    @Override
    public void onFailure(Throwable error) {
        // Role 2 passes the error on. Role 8 cancels the SettableResult on cancellation and
        // otherwise completes with null. Role 9 requires a cancellation, then reports
        // SurfaceResult code 1 with the surface. Any other role completes with an empty
        // unmodifiable list and cancels the ScheduledFuture in second.
        switch (this.type) {
            case 2:
                {
                    ((Completer) this.first).setException(error);
                    return;
                }
            case 8:
                if (error instanceof RequestCancelledError) {
                    AppConfig.checkState(null, ((SettableResult) this.second).cancel(false));
                } else {
                    AppConfig.checkState(null, ((Completer) this.first).set(null));
                }
                return;
            case 9:
                {
                    boolean cancelled = error instanceof RequestCancelledError;
                    AppConfig.checkState("Camera surface session should only fail with request cancellation. Instead failed due to:\n"
                            + error, cancelled);
                    ResultConsumer consumer = (ResultConsumer) this.first;
                    Surface surface = (Surface) this.second;
                    consumer.accept(new SurfaceResult(1, surface));
                    return;
                }
            default:
                {
                    ((Completer) this.first).set(Collections.unmodifiableList(Collections.EMPTY_LIST));
                    ((ScheduledFuture) this.second).cancel(true);
                    return;
                }
        }
    }

    public void dispatchDetached(boolean onlyRecursive) {
        // Parent-first dispatch for the detached event, the same order as the other dispatch
        // methods.
        r_2 parent = ((j0_2) this.second).q;
        if (parent != null) {
            parent.f().l.dispatchDetached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Role 2 ignores result and completes with the PendingValue in second. Role 8 completes
        // with null. Role 9 reports SurfaceResult code 0. Other roles copy the list, so later
        // changes to the caller's list do not reach the completed value, then cancel the
        // ScheduledFuture.
        switch (this.type) {
            case 2:
                {
                    ((Completer) this.first).set((PendingValue) this.second);
                    return;
                }
            case 8:
                {
                    AppConfig.checkState(null, ((Completer) this.first).set(null));
                    return;
                }
            case 9:
                {
                    ResultConsumer consumer = (ResultConsumer) this.first;
                    Surface surface = (Surface) this.second;
                    consumer.accept(new SurfaceResult(0, surface));
                    return;
                }
            default:
                {
                    List list = (List) result;
                    ArrayList copy = new ArrayList<>(list);
                    ((Completer) this.first).set(copy);
                    ((ScheduledFuture) this.second).cancel(true);
                    return;
                }
        }
    }

    public void dispatchPreAttached(boolean onlyRecursive) {
        // Like dispatchAttached, it reads manager.o.c before the parent chain is walked.
        j0_2 manager = (j0_2) this.second;
        v_2 hostContext = manager.o.c;
        r_2 parent = manager.q;
        if (parent != null) {
            parent.f().l.dispatchPreAttached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Checks.fail();
        }
    }

    /**
     * Takes second before first; the boolean only tells this signature apart from the (type,
     * first, second) constructor.
     */
    public CameraPipelineHolder(int type, Object second, Object first, boolean reversed) {
        this.type = type;
        this.second = second;
        this.first = first;
    }

    /**
     * Role 19 filters encoder profiles: first is the camera's provider, and second is a role-17
     * holder built from every SizeQuirk in the set.
     */
    public CameraPipelineHolder(EncoderProfilesProvider camera, QuirkSet extensionsManager) {
        this.type = 19;
        this.first = camera;
        ArrayList list = extensionsManager.getAll(SizeQuirk.class);
        this.second = new CameraPipelineHolder(list);
    }

    /**
     * Role 21 keeps the source in second and leaves first null until a MatrixValues is assigned,
     * so toString skips the value loop until then.
     */
    public CameraPipelineHolder(MatrixSource castContext) {
        this.type = 21;
        this.second = castContext;
    }

    /**
     * Role 26 binding; only the root, returned by getRoot, and the bold checkbox are kept.
     */
    public CameraPipelineHolder(LinearLayout root, TextView fontCounter, CheckBox fontBoldCB, TextView fontSizeTV,
            ImageButton fontColorButton, LinearLayout fontSizeSB) {
        this.type = 26;
        this.first = root;
        this.second = fontBoldCB;
    }

    /**
     * Role 20 attach-state table: the camera id is used in log lines, and the map holds AttachInfo
     * per use-case name in insertion order.
     */
    public CameraPipelineHolder(String cameraId) {
        this.type = 20;
        this.second = new LinkedHashMap<>();
        this.first = cameraId;
    }

    public CameraPipelineHolder(ArrayList list) {
        this.type = 17;
        ArrayList arrayList = new ArrayList<>();
        this.first = arrayList;
        arrayList.addAll(list);
        // Keep only the sizes supported by every entry.
        Set set;
        if (list.isEmpty()) {
            set = Collections.EMPTY_SET;
        } else {
            // The set starts from the first quirk's sizes and is narrowed by each later one;
            // {A,B,C} then {B,C,D} leaves {B,C}. An empty list gives the immutable empty set,
            // which getCaptureConfig never consults because the list check comes first.
            set = new HashSet<>(((ExtensionImpl) (SizeQuirk) list.get(0)).getSupportedSizes());
            for (int i = 1; i < list.size(); i++) {
                set.retainAll(((ExtensionImpl) (SizeQuirk) list.get(i)).getSupportedSizes());
            }
        }
        this.second = set;
    }

    public CameraPipelineHolder(j0_2 fragmentManager) {
        // Role 6 lifecycle dispatcher: an empty listener list plus the manager whose parent chain
        // is followed.
        this.type = 6;
        this.first = new CopyOnWriteArrayList<>();
        this.second = fragmentManager;
    }

    /**
     * Generic form for roles whose two slots the caller fills directly.
     */
    public CameraPipelineHolder(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    public CameraPipelineHolder(androidx.emoji2.text.u_2 processor, GlyphSource metadata,
            androidx.emoji2.text.d glyphChecker) {
        // Role 3 keeps the processor and the glyph checker; the metadata argument is not stored.
        this.type = 3;
        this.first = processor;
        this.second = glyphChecker;
    }

    public CameraPipelineHolder(Animation animation) {
        // Role 5 holds either an Animation or an Animator, with the other slot left null.
        this.type = 5;
        this.first = animation;
        this.second = null;
    }

    public CameraPipelineHolder(Animator animator) {
        this.type = 5;
        this.first = null;
        this.second = animator;
    }

    public CameraPipelineHolder(EditText editText) {
        // Role 11 attaches an emoji text watcher to the field and installs the shared editable
        // factory on it.
        this.type = 11;
        this.first = editText;
        EmojiTextWatcher watcher = new EmojiTextWatcher(editText);
        this.second = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked locking creates the shared factory once, however many fields are set up,
        // and every field gets the same instance.
        if (EmojiEditableFactory.instance == null) {
            synchronized (EmojiEditableFactory.lock) {
                if (EmojiEditableFactory.instance == null) {
                    EmojiEditableFactory factory = new EmojiEditableFactory();
                    try {
                        EmojiEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher",
                                false, EmojiEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                        // The watcher class is optional; the factory works without it.
                    }
                    EmojiEditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(EmojiEditableFactory.instance);
    }

    public CameraPipelineHolder(ViewPager viewPager) {
        // Role 7: the Rect in first is scratch space reused by applyWindowInsets for the per-side
        // minimum.
        this.type = 7;
        this.second = viewPager;
        this.first = new Rect();
    }

    // Throws a checked exception from a method that does not declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the checked Throwable is thrown as is without a throws
        // clause. The RuntimeException return type lets callers write throw rethrowUnchecked(t) to
        // satisfy flow analysis.
        throw (T) thrown;
    }
}
