/*
 * Proxy selector that answers every non-null URI with NO_PROXY, wrapped by q_2.k, and ignores
 * connection failures.
 */
package net.rallaro;

import app.d;

import app.io.q_2;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class DirectProxySelector extends ProxySelector {

    /**
     * One shared instance suffices since the selector keeps no state.
     */
    public static final DirectProxySelector DIRECT = new DirectProxySelector();

    public DirectProxySelector() {
    }

    @Override
    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
    }

    @Override
    public final List select(URI uri) {
        if (uri != null) {
            return q_2.k(Proxy.NO_PROXY);
        }
        // A null uri is reported through d.A; if that call returns, select returns null.
        d.A("uri must not be null");
        return null;
    }
}
