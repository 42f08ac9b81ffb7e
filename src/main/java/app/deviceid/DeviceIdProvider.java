/*
 * Collects the oaid, aaid and vaid values that the identifier SDK delivers to onSupport, saves
 * them in MMKV, and falls back to the saved copies when the SDK answers with no oaid. The latch is
 * how other code learns an answer is in: IdFetchCoroutine mode 0 waits on it for up to two seconds
 * and then reads oaid. onSupport releases it, except when it starts its background refetch; that
 * refetch passes this object to the SDK again, so the next onSupport call, or the refetch itself
 * on a code other than 1008610 or 1008614, releases it.
 */
package app.deviceid;

import app.Factory;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.tencent.mmkv.MMKV;

import config.AppConfig;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import java.util.concurrent.CountDownLatch;

public final class DeviceIdProvider implements IIdentifierListener {
    public static final Object lazyInit$delegate = LazyKt.lazy(new Factory(2));
    public final String certificate = "-----BEGIN CERTIFICATE-----\nMIIFhzCCA2+gAwIBAgIDAQniMA0GCSqGSIb3DQEBCwUAMIGAMQswCQYDVQQGEwJD\nTjEQMA4GA1UECAwHQmVpamluZzEMMAoGA1UECgwDTVNBMREwDwYDVQQLDAhPQUlE\nX1NESzEeMBwGA1UEAwwVY29tLmJ1bi5taWl0bWRpZC5zaWduMR4wHAYJKoZIhvcN\nAQkBFg9tc2FAY2FpY3QuYWMuY24wHhcNMjQxMjAxMTcwMTE2WhcNMjUxMjAyMTcw\nMTE2WjB5MQswCQYDVQQGEwJDTjEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwH\nQmVpamluZzENMAsGA1UECgwEY3FjczETMBEGA1UEAwwKYWkuY3Mudml0YTEiMCAG\nCSqGSIb3DQEJARYTY2h1YW5zaGlfY3FAMTYzLmNvbTCCAiIwDQYJKoZIhvcNAQEB\nBQADggIPADCCAgoCggIBALIYL1PcZbgFKy+dU2pvz4eWeMkBC9M93sfXebV/3jm5\nSxRhgxppm4gJiNvip59lTJCDLEFRNh8E5OkTtxx1w2hmAKnTlFOeDfTO+RzimNrA\nkiQ14gLY0aU3tGq47gpr/TotK6rk35t8vvwTQzBkCKejFKzB//I1jlHUsnZvcjsG\ndbutVJvspsHRDjPkqa4nTiE9WXsG1J19We+dFVMENGb9wyDK6kSX4IIZbwdR6PM8\nd0d4dErWvHt+7BAj7mOAyYNhE1dkPgCYnS8KW6tBHlq83bE67EHwdu0H6VCK2w2d\nAK9hjVenizsW1+ZPonMM1D/+9GBfFis5pUV+hj+6Cs75J9m2p6P6Z0pHcqA5oADv\nm3zNwl8zpYats8mXfEdzZuEPiQbBGRMBwcntZA4itbPzkI8J8ihiHydmUGWwI1qY\nkmHo+XacC2ad8y0O5hkmj/ZAron8oW3LCxgh6RTp+JGwlpq6cF/mwP0jFu8lxFEH\n4dEKzJIpgSDzPteWH3R8eKZ9SBPQa3jj+j6fM+HsKr0DLp1a0zFgXHvxnV6lqk4l\n1Q2llYgRPzBAeuImZsnXxOWJ0ZEBbzmRbaRrZyvi7oR3rwlBr6c36RtLR0N6684E\nY6yKqoLLlp4DSjPzwdFZYiBrTY8tNlsSzg91is3MdYIhKOeTfgqnDDFglSfpmnLX\nAgMBAAGjEDAOMAwGA1UdEwEB/wQCMAAwDQYJKoZIhvcNAQELBQADggIBABCetlVW\nA55BR0g220dgAtRz3z0FyegcWrBAUd9wzaPhbI3ZjGtjV4N4XRBnXV9BXyB6xdhe\nK5zoUhQtDh4tlKy0CLBD/VM/43dDsaK9Oy/sW2rKVxMsDvc1Pu4D0sj0tnaElzZW\nZVILMeiv8kUa7whT0yNV6Hi+cASgMlJFFGJFjCWpBAaALlVwQnC72h+qw5FZK+L7\nJfpzpDbw3xI+ldJ27RlfzfLBUjKYzJBeos6oswWY28lC26xYLTmt4tiMj9CRawJr\naUBm588ipUxOTrX0dbPQPmmYcwGd7akA1opxlHC+txEad4J9Fc25os05pz6yRLkj\nWzxUAvbIOsbmaeHgZ0Ry8vIMNdu38eDqvSfuMdOXJdrJ8b0DGJUaM6LJoA+Jg0Yc\nE0AQhqvWGdrKKSqUDzI65uBQa/G1Wv8RP+zUrQRyTaNZZS81inRCIlcxHJAMfche\njmpoXjie17LD/sj83pjeHxYL2LlBDMuSSHe3ne/UQKB8LoCjrqdumCSfv1R3N2go\nK1WKYv20+yGc+TcNcA5iFd8/eqHDRT2eVrdDpUtcDxPTIl1jbSeUYpildug9Jy1a\n9gE9EG0QxcIpk0CL8u3XuaXBOI9/joJCziAsBSo5+22s2Q7ZCMEKsmChA6YiAA4O\n6g6AilsTKdjE6KO3irRtmZs355uCKHPNOn3H\n-----END CERTIFICATE-----\n";
    /**
     * Count of one: the first countDown releases every waiter and later countDown calls have no
     * effect, so the several release paths in onSupport and the refetch may overlap.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Read only through getMmkv; Factory(3) supplies the instance on first access and the same one
     * is reused after that.
     */
    public final Object mmkvLazy = LazyKt.lazy(new Factory(3));
    /**
     * Identifiers start as empty strings, but onSupport copies the supplier's values directly, so
     * these fields can become null, which is why the MMKV writes substitute an empty string.
     */
    public String oaid = "";
    public String aaid = "";
    public String vaid = "";
    /**
     * cacheLoaded makes the MMKV read happen at most once per instance; refetchStarted limits the
     * background refetch to a single launch.
     */
    public boolean cacheLoaded = false;
    public boolean initialized = false;
    public boolean refetchStarted = false;

    /**
     * Overwrites all three fields with the saved values, an empty string for a key never saved,
     * but only while AppConfig.enabled holds and only on the first such call.
     */
    public final void loadFromCache() {
        if (AppConfig.enabled && !this.cacheLoaded) {
            this.oaid = getMmkv().getString("oaid", "");
            this.aaid = getMmkv().getString("aaid", "");
            this.vaid = getMmkv().getString("vaid", "");
            this.cacheLoaded = true;
        }
    }

    public final MMKV getMmkv() {
        return (MMKV) ((Lazy) this.mmkvLazy).getValue();
    }

    @Override // com.bun.miitmdid.interfaces.IIdentifierListener
    public final void onSupport(IdSupplier idSupplier) {
        // When disabled, this counts down the latch and returns, so waiters are released at once.
        if (!AppConfig.enabled) {
            this.latch.countDown();
            return;
        }
        if (idSupplier != null) {
            String supplierOaid = idSupplier.getOAID();
            // A null supplier, or one whose oaid is null or "", skips saving and falls through to
            // the cache path below.
            if (!(supplierOaid == null || supplierOaid.length() == 0)) {
                this.oaid = idSupplier.getOAID();
                this.vaid = idSupplier.getVAID();
                this.aaid = idSupplier.getAAID();
                getMmkv().putString("oaid", this.oaid != null ? this.oaid : "");
                getMmkv().putString("aaid", this.aaid != null ? this.aaid : "");
                getMmkv().putString("vaid", this.vaid != null ? this.vaid : "");
                try {
                    this.latch.countDown();
                    return;
                } catch (Throwable unused) {
                    return;
                }
            }
        }
        if (!AppConfig.enabled) {
            try {
                this.latch.countDown();
            } catch (Throwable unused2) {
            }
        } else {
            // A non-empty cached oaid releases the latch at once, without a fetch. The fetch is
            // tried once, so an SDK that answers empty again releases the latch below.
            loadFromCache();
            if ((this.oaid == null || this.oaid.length() == 0) && !this.refetchStarted) {
                // nothing cached: fetch the identifiers in a background coroutine
                this.refetchStarted = true;
                // Mode 2 runs the SDK init on the IO dispatcher with this object as listener;
                // returning without counting down keeps waiters blocked until the new answer, the
                // refetch's own release, or their two-second timeout.
                IdFetchCoroutine deviceIdFetcher = new IdFetchCoroutine(this, null, 2);
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, deviceIdFetcher);
                return;
            }
            // Reached with a cached oaid, or with an empty one once the refetch has already been
            // started.
            try {
                this.latch.countDown();
            } catch (Throwable unused3) {
            }
        }
    }
}
