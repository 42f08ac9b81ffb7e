package app.deviceid;

import app.Factory;

import util.LazyUtils;

import b6.g_2;
import b6.h_2;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.tencent.mmkv.MMKV;

import kotlinx.coroutines.scheduling.d;

import u6.a_2;
import u6.e0_2;
import u6.g1_2;
import u6.x_2;

import config.AppConfig;

import y5.b_2;

import java.util.concurrent.CountDownLatch;

/**
 * Takes the identifier callback, caches the three ids in MMKV and releases the latch. With a count
 * of one, the first countDown frees every waiter, and later calls have no effect.
 */
public final class DeviceIdProvider implements IIdentifierListener {
    public static final Object lazyInit$delegate = LazyUtils.lazy(new Factory(2));
    public final String certificate = "-----BEGIN CERTIFICATE-----\nMIIFhzCCA2+gAwIBAgIDAQniMA0GCSqGSIb3DQEBCwUAMIGAMQswCQYDVQQGEwJD\nTjEQMA4GA1UECAwHQmVpamluZzEMMAoGA1UECgwDTVNBMREwDwYDVQQLDAhPQUlE\nX1NESzEeMBwGA1UEAwwVY29tLmJ1bi5taWl0bWRpZC5zaWduMR4wHAYJKoZIhvcN\nAQkBFg9tc2FAY2FpY3QuYWMuY24wHhcNMjQxMjAxMTcwMTE2WhcNMjUxMjAyMTcw\nMTE2WjB5MQswCQYDVQQGEwJDTjEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwH\nQmVpamluZzENMAsGA1UECgwEY3FjczETMBEGA1UEAwwKYWkuY3Mudml0YTEiMCAG\nCSqGSIb3DQEJARYTY2h1YW5zaGlfY3FAMTYzLmNvbTCCAiIwDQYJKoZIhvcNAQEB\nBQADggIPADCCAgoCggIBALIYL1PcZbgFKy+dU2pvz4eWeMkBC9M93sfXebV/3jm5\nSxRhgxppm4gJiNvip59lTJCDLEFRNh8E5OkTtxx1w2hmAKnTlFOeDfTO+RzimNrA\nkiQ14gLY0aU3tGq47gpr/TotK6rk35t8vvwTQzBkCKejFKzB//I1jlHUsnZvcjsG\ndbutVJvspsHRDjPkqa4nTiE9WXsG1J19We+dFVMENGb9wyDK6kSX4IIZbwdR6PM8\nd0d4dErWvHt+7BAj7mOAyYNhE1dkPgCYnS8KW6tBHlq83bE67EHwdu0H6VCK2w2d\nAK9hjVenizsW1+ZPonMM1D/+9GBfFis5pUV+hj+6Cs75J9m2p6P6Z0pHcqA5oADv\nm3zNwl8zpYats8mXfEdzZuEPiQbBGRMBwcntZA4itbPzkI8J8ihiHydmUGWwI1qY\nkmHo+XacC2ad8y0O5hkmj/ZAron8oW3LCxgh6RTp+JGwlpq6cF/mwP0jFu8lxFEH\n4dEKzJIpgSDzPteWH3R8eKZ9SBPQa3jj+j6fM+HsKr0DLp1a0zFgXHvxnV6lqk4l\n1Q2llYgRPzBAeuImZsnXxOWJ0ZEBbzmRbaRrZyvi7oR3rwlBr6c36RtLR0N6684E\nY6yKqoLLlp4DSjPzwdFZYiBrTY8tNlsSzg91is3MdYIhKOeTfgqnDDFglSfpmnLX\nAgMBAAGjEDAOMAwGA1UdEwEB/wQCMAAwDQYJKoZIhvcNAQELBQADggIBABCetlVW\nA55BR0g220dgAtRz3z0FyegcWrBAUd9wzaPhbI3ZjGtjV4N4XRBnXV9BXyB6xdhe\nK5zoUhQtDh4tlKy0CLBD/VM/43dDsaK9Oy/sW2rKVxMsDvc1Pu4D0sj0tnaElzZW\nZVILMeiv8kUa7whT0yNV6Hi+cASgMlJFFGJFjCWpBAaALlVwQnC72h+qw5FZK+L7\nJfpzpDbw3xI+ldJ27RlfzfLBUjKYzJBeos6oswWY28lC26xYLTmt4tiMj9CRawJr\naUBm588ipUxOTrX0dbPQPmmYcwGd7akA1opxlHC+txEad4J9Fc25os05pz6yRLkj\nWzxUAvbIOsbmaeHgZ0Ry8vIMNdu38eDqvSfuMdOXJdrJ8b0DGJUaM6LJoA+Jg0Yc\nE0AQhqvWGdrKKSqUDzI65uBQa/G1Wv8RP+zUrQRyTaNZZS81inRCIlcxHJAMfche\njmpoXjie17LD/sj83pjeHxYL2LlBDMuSSHe3ne/UQKB8LoCjrqdumCSfv1R3N2go\nK1WKYv20+yGc+TcNcA5iFd8/eqHDRT2eVrdDpUtcDxPTIl1jbSeUYpildug9Jy1a\n9gE9EG0QxcIpk0CL8u3XuaXBOI9/joJCziAsBSo5+22s2Q7ZCMEKsmChA6YiAA4O\n6g6AilsTKdjE6KO3irRtmZs355uCKHPNOn3H\n-----END CERTIFICATE-----\n";
    public final CountDownLatch latch = new CountDownLatch(1);
    public final Object mmkvLazy = LazyUtils.lazy(new Factory(3));
    public String oaid = "";
    public String aaid = "";
    public String vaid = "";
    public boolean cacheLoaded = false;
    public boolean initialized = false;

    /**
     * Reads the cache at most once per instance, and only while AppConfig.enabled is set. Keys
     * that are absent give empty strings.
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
        return (MMKV) ((b_2) this.mmkvLazy).getValue();
    }

    @Override // com.bun.miitmdid.interfaces.IIdentifierListener
    public final void onSupport(IdSupplier idSupplier) {
        g_2 context;
        // When disabled, this returns without counting down the latch, so waiters run out their
        // timeout.
        if (!AppConfig.enabled) {
            return;
        }
        if (idSupplier != null) {
            String supplierOaid = idSupplier.getOAID();
            // Only a non-empty OAID counts as a result. A null supplier or an empty OAID falls
            // through to the cached values.
            if (!(supplierOaid == null || supplierOaid.length() == 0)) {
                this.oaid = idSupplier.getOAID();
                // VAID and AAID are not checked and may be null. That is why each value is
                // replaced by an empty string before it is stored.
                this.vaid = idSupplier.getVAID();
                this.aaid = idSupplier.getAAID();
                MMKV mmkv = getMmkv();
                String str = this.oaid;
                if (str == null) {
                    str = "";
                }
                mmkv.putString("oaid", str);
                MMKV mmkv2 = getMmkv();
                String str2 = this.aaid;
                if (str2 == null) {
                    str2 = "";
                }
                mmkv2.putString("aaid", str2);
                MMKV mmkv3 = getMmkv();
                String str3 = this.vaid;
                if (str3 == null) {
                    str3 = "";
                }
                mmkv3.putString("vaid", str3);
                try {
                    // The fields are assigned before the countDown, so a released waiter already
                    // sees the new oaid.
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
            // A non-empty cached oaid releases the latch at once, without a fetch.
            loadFromCache();
            String str4 = this.oaid;
            if (str4 == null || str4.length() == 0) {
                // nothing cached: fetch the identifiers in a background coroutine
                h_2 context2 = h_2.a;
                g_2 dispatcher = e0_2.b;
                DeviceIdFetcher deviceIdFetcher = new DeviceIdFetcher(this, null, 2);
                // 2 & 1 is always 0, so the dispatcher is always the context that is used.
                if ((2 & 1) != 0) {
                    context = context2;
                } else {
                    context = dispatcher;
                }
                g_2 newContext = x_2.d(context2, context, true);
                d dVar = e0_2.a;
                // Adds the default dispatcher unless the context already is it or already holds an
                // entry under b6.d.a.
                if (newContext != dVar && newContext.get(b6.d.a) == null) {
                    newContext = newContext.plus(dVar);
                }
                a_2 coroutine = new g1_2(newContext, true);
                // This path returns without counting down the latch in this method.
                coroutine.F(1, coroutine, deviceIdFetcher);
                return;
            }
            try {
                this.latch.countDown();
            } catch (Throwable unused3) {
            }
        }
    }
}
