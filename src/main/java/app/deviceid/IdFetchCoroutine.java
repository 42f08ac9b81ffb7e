package app.deviceid;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.album.RoliAlbumRepository;

import d6.g_2;

import net.ralmero.ResultUtil;

import java.util.concurrent.TimeUnit;

import u6.v_2;

import y5.k_2;

import z5.f_2;

import app.util.callback.p_2;

import kotlin.coroutines.Continuation;

/**
 * One coroutine body that serves two tasks, chosen by $switch_field. Mode 0 reads the identifier
 * from a DeviceIdProvider. Any other value loads photos for a MainActivity.
 */
public final class IdFetchCoroutine extends g_2 implements p_2 {
    public final int $switch_field;
    public final Object L$0;

    public IdFetchCoroutine(Object obj, Continuation continuation, int i) {
        super(continuation);
        this.$switch_field = i;
        this.L$0 = obj;
    }

    @Override // d6.g_2
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.$switch_field) {
            case 0:
                // The mode is passed on so that a recreated instance runs the same branch as this
                // one.
                return new IdFetchCoroutine((DeviceIdProvider) this.L$0, continuation, 0);
            default:
                return new IdFetchCoroutine((MainActivity) this.L$0, continuation, 1);
        }
    }

    @Override // k6.p_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$switch_field) {
            case 0:
                return ((IdFetchCoroutine) create((v_2) obj, (Continuation) obj2)).invokeSuspend(k_2.a);
            default:
                return ((IdFetchCoroutine) create((v_2) obj, (Continuation) obj2)).invokeSuspend(k_2.a);
        }
    }

    @Override // d6.g_2
    public final Object invokeSuspend(Object obj) {
        switch (this.$switch_field) {
            case 0:
                ResultUtil.throwOnFailure(obj);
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
            default:
                ResultUtil.throwOnFailure(obj);
                return f_2.B(RoliAlbumRepository.INSTANCE.loadPhotos((MainActivity) this.L$0));
        }
    }
}
