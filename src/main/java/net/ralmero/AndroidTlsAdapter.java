/*
 * Chooses how TLS sockets get protocol negotiation and certificate chain cleaning on Android. The
 * constructor builds four candidate socket adapters in a fixed order, creating the platform
 * adapter only on Android API 29 or later, and keeps those that report support. Protocol setup and
 * lookup then delegate to the first kept adapter that matches the socket. Chain cleaning prefers
 * X509TrustManagerExtensions, and cleartext checks go to NetworkSecurityPolicy.
 */
package net.ralmero;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import app.io.CertChainCleaner;

import app.security.cert.BasicCertChainCleaner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import platform.PlatformCheck;

import sockets.ExtensionsChainCleaner;
import sockets.FallbackProviderAdapter;
import sockets.LazySocketAdapter;
import sockets.PlatformSocketAdapter;
import sockets.PrimaryProviderAdapter;
import sockets.SecondaryProviderAdapter;
import sockets.TlsSocketAdapter;

public final class AndroidTlsAdapter extends DismissAnimAction {
    /**
     * True only on Android with API level 29 or higher, the same test that decides whether the
     * platform adapter is built.
     */
    public static final boolean isPlatformSupported;
    /**
     * Holds the supported adapters in candidate order; the order matters because lookups take the
     * first match.
     */
    public final ArrayList providers;

    public AndroidTlsAdapter() {
        PlatformSocketAdapter platformAdapter = PlatformCheck.isAndroid() && Build.VERSION.SDK_INT >= 29 ? new PlatformSocketAdapter() : null;
        final LazySocketAdapter primaryAdapter = new LazySocketAdapter(PrimaryProviderAdapter.FACTORY);
        final LazySocketAdapter secondaryAdapter = new LazySocketAdapter(SecondaryProviderAdapter.FACTORY);
        final LazySocketAdapter fallbackAdapter = new LazySocketAdapter(FallbackProviderAdapter.FACTORY);
        TlsSocketAdapter[] candidates = new TlsSocketAdapter[4];
        candidates[0] = platformAdapter;
        candidates[1] = primaryAdapter;
        candidates[2] = secondaryAdapter;
        candidates[3] = fallbackAdapter;
        ArrayList array = z5.e_2.q(candidates);
        final ArrayList arrayList = new ArrayList<>();
        final Iterator iterator = array.iterator();
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            // Only adapters whose isSupported returns true are kept, so unsupported providers are
            // never asked to match a socket.
            if (((TlsSocketAdapter) candidate).isSupported()) {
                arrayList.add(candidate);
            }
        }
        this.providers = arrayList;
    }

    @Override // net.ralmero.DismissAnimAction
    public final CertChainCleaner createChainCleaner(X509TrustManager trustManager) {
        ExtensionsChainCleaner extensionsCleaner = null;
        X509TrustManagerExtensions x509TrustManagerExtensions = null;
        try {
            // The constructor throws IllegalArgumentException for a trust manager it cannot wrap;
            // that case falls through to the basic cleaner built from trustIndexFor.
            x509TrustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException unused) {
        }
        if (x509TrustManagerExtensions != null) {
            extensionsCleaner = new ExtensionsChainCleaner(trustManager, x509TrustManagerExtensions);
        }
        if (extensionsCleaner != null) {
            return extensionsCleaner;
        }
        return new BasicCertChainCleaner(trustIndexFor(trustManager));
    }

    @Override // net.ralmero.DismissAnimAction
    public final void applyProtocols(SSLSocket socket, String str, List list) throws IOException, NoSuchMethodException {
        Object match = null;
        // When no adapter matches, no protocols are applied and the call returns without error.
        Iterator first = this.providers.iterator();
        while (first.hasNext()) {
            Object candidate = first.next();
            if (((TlsSocketAdapter) candidate).matches(socket)) {
                match = candidate;
                break;
            }
        }
        TlsSocketAdapter adapter = (TlsSocketAdapter) match;
        if (adapter != null) {
            adapter.applyProtocols(socket, str, list);
        }
    }

    @Override // net.ralmero.DismissAnimAction
    public final String negotiatedProtocol(SSLSocket socket) throws NoSuchMethodException {
        Object match = null;
        Iterator it = this.providers.iterator();
        while (it.hasNext()) {
            Object candidate = it.next();
            if (((TlsSocketAdapter) candidate).matches(socket)) {
                match = candidate;
                break;
            }
        }
        TlsSocketAdapter adapter = (TlsSocketAdapter) match;
        if (adapter != null) {
            return adapter.negotiatedProtocol(socket);
        }
        // Null means no kept adapter matched the socket.
        return null;
    }

    @Override // net.ralmero.DismissAnimAction
    public final boolean isCleartextAllowed(String str) {
        // The answer is given per hostname, from the app's network security policy.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(str);
    }

    static {
        // Computed once, when the class loads.
        boolean supported = false;
        if (PlatformCheck.isAndroid()) {
            if (Build.VERSION.SDK_INT >= 29) {
                supported = true;
            }
        }
        isPlatformSupported = supported;
    }
}
