/*
 * Packs several small callbacks into one class, where kind picks the behaviour and first and
 * second hold the two captured objects it needs. attachCompleter either starts a future chain
 * under a lock or parks the completer in an AtomicReference. accept forwards a frame reader to a
 * stored listener, replacing it with the reader or wrapper held in first. cancel removes a posted
 * task from a handler, apply checks surfaces gathered for a capture session, and apply2 hides a
 * view before forwarding three arguments. The objects passed in must match the method called,
 * otherwise a cast fails with ClassCastException.
 */
package app.capture;

import android.widget.LinearLayout;

import androidx.appcompat.app.u0_2;

import camera.AppContext;
import camera.ForwardingFrameReader;
import camera.SurfaceRequest;
import camera.VideoFrameRetriever;
import cameraimpl.FrameAvailableListener;
import cameraimpl.FrameReader;
import cameraimpl.ManagedSurface;
import cameraimpl.SurfaceClosedException;
import completion.CompleterResolver;
import completion.FutureCompleter;
import concurrency.PendingResult;
import coroutines.Cancellable;
import coroutines.ResumeTask;
import dispatch.HandlerDispatcher;
import app.util.callback.TripleArgFunction;
import futures.AsyncTransform;
import futures.FutureChain;
import app.compat.FutureUtils;
import futures.ImmediateFuture;
import lang.Unit;
import app.camera.pipeline.CameraPipelineHolder;
import session.CaptureSessionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class DelegatingAction implements CompleterResolver, FrameAvailableListener, TripleArgFunction, AsyncTransform, Cancellable {
    // Selects which behaviour runs and how first and second are interpreted.
    public final int kind;
    public final Object first;
    public final Object second;

    public DelegatingAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        switch (this.kind) {
            case 1:
                androidx.camera.lifecycle.e_2 cameraProvider = (androidx.camera.lifecycle.e_2) this.first;
                VideoFrameRetriever videoFrameRetriever = (VideoFrameRetriever) this.second;
                // While holding the lock on a field of first, starts from an already-completed
                // empty future, transforms it on the app executor and adds a callback holding the
                // completer and retriever. The returned string is only a label.
                synchronized (cameraProvider.a_5) {
                    FutureUtils.addCallback(FutureUtils.transform(FutureChain.from(ImmediateFuture.EMPTY), new androidx.camera.lifecycle.d(0, videoFrameRetriever), AppContext.get()), new CameraPipelineHolder(2, completer, videoFrameRetriever), AppContext.get());
                }
                return "ProcessCameraProvider-initializeCameraX";
            default:
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.first;
                AtomicReference atomicReference = (AtomicReference) this.second;
                // Parks the completer for whoever holds the reference to complete later. The label
                // includes the request's hash code to tell requests apart.
                atomicReference.set(completer);
                return "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")";
        }
    }

    @Override
    public void cancel() {
        // kind is ignored. removeCallbacks drops the task only if it is still queued on that
        // handler and has not run yet.
        HandlerDispatcher dispatcher = (HandlerDispatcher) this.first;
        ResumeTask task = (ResumeTask) this.second;
        dispatcher.handler.removeCallbacks(task);
    }

    @Override
    public PendingResult apply(Object obj) {
        CaptureSessionBase session = (CaptureSessionBase) this.first;
        ArrayList surfaces = (ArrayList) this.second;
        List list = (List) obj;
        com.bumptech.glide.c_2.e("SyncCaptureSessionBase", "[" + session + "] getSurface...done");
        // A null entry marks a surface that could not be obtained. indexOf finds the first null,
        // and the same index in second names the surface in the error, so both lists must share
        // one order. Example: [s0, null, s2] reports surfaces.get(1).
        if (list.contains(null)) {
            return new ImmediateFuture(1, new SurfaceClosedException("Surface closed", (ManagedSurface) surfaces.get(list.indexOf(null))));
        }
        // Tested after nulls, so an empty list gets its own message. Both failures are returned as
        // kind-1 ImmediateFutures rather than thrown.
        if (list.isEmpty()) {
            return new ImmediateFuture(1, new IllegalArgumentException("Unable to open capture session without surfaces"));
        }
        return FutureUtils.immediateResult(list);
    }

    @Override
    public void accept(FrameReader frameReader) {
        // Kind 2 passes on the ForwardingFrameReader in first. Every other kind, such as the kind
        // 4 built by TypedWrapper.addListener, passes on the wrapper in first, so the listener
        // never sees the frameReader argument.
        switch (this.kind) {
            case 2:
                ForwardingFrameReader forwardingReader = (ForwardingFrameReader) this.first;
                ((FrameAvailableListener) this.second).accept(forwardingReader);
                return;
            default:
                TypedWrapper typedWrapper = (TypedWrapper) this.first;
                ((FrameAvailableListener) this.second).accept(typedWrapper);
                return;
        }
    }

    @Override
    public Object apply2(Object obj, Object obj2, Object obj3) {
        u0_2 owner = (u0_2) this.first;
        TripleArgFunction tripleArgFunction = (TripleArgFunction) this.second;
        List list = (List) obj;
        List list2 = (List) obj2;
        Boolean enables = (Boolean) obj3;
        // getClass forces a null check on the flag before any view is touched.
        enables.getClass();
        LinearLayout linearLayout = (LinearLayout) owner.b;
        if (linearLayout != null) {
            // 8 is View.GONE. The view is hidden only when one is set, and the call is forwarded
            // either way.
            linearLayout.setVisibility(8);
        }
        tripleArgFunction.apply2(list, list2, enables);
        // The delegate's return value is discarded.
        return Unit.INSTANCE;
    }
}
