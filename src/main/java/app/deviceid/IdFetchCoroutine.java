package app.deviceid;

import app.AppContext;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.album.RoliAlbumRepository;

import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * One coroutine body that serves three tasks, chosen by $switch_field. Mode 0 reads the identifier
 * from a DeviceIdProvider, mode 2 asks the identifier SDK for it again. Any other value loads
 * photos for a MainActivity.
 */
public final class IdFetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int $switch_field;
    public final Object L$0;

    public IdFetchCoroutine(Object obj, Continuation continuation, int i) {
        super(2, continuation);
        this.$switch_field = i;
        this.L$0 = obj;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.$switch_field) {
            case 0:
            case 2:
                // The mode is passed on so that a recreated instance runs the same branch as this
                // one.
                return new IdFetchCoroutine((DeviceIdProvider) this.L$0, continuation, this.$switch_field);
            default:
                return new IdFetchCoroutine((MainActivity) this.L$0, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$switch_field) {
            case 0:
                return ((IdFetchCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((IdFetchCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.$switch_field) {
            case 0:
                ResultKt.throwOnFailure(obj);
                DeviceIdProvider deviceIdProvider = (DeviceIdProvider) this.L$0;
                // waits at most two seconds for the identifier callback
                try {
                    // A timeout or interrupt is ignored, so oaid is read whether or not the
                    // callback arrived.
                    deviceIdProvider.latch.await(2000L, TimeUnit.MILLISECONDS);
                } catch (Throwable unused) {
                }
                String str = deviceIdProvider.oaid;
                // The result is never null. It is an empty string when no identifier is known.
                return str != null ? str : "";
            case 2:
                ResultKt.throwOnFailure(obj);
                DeviceIdProvider provider = (DeviceIdProvider) this.L$0;
                // The answer comes back through the provider's onSupport. Unless the SDK says it
                // will answer later, no answer comes, so the waiters are released now.
                int code = MdidSdkHelper.InitSdk(AppContext.get(), true, true, true, true, provider);
                if (code != 1008610 && code != 1008614) {
                    provider.latch.countDown();
                }
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                return CollectionsKt.firstOrNull(RoliAlbumRepository.INSTANCE.loadPhotos((MainActivity) this.L$0));
        }
    }
}
