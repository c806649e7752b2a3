package com.jalnoria.eber.driver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * For tests whose screens load pictures from the image hosts the code names (Glide): every
 * connection to a host other than 127.0.0.1 goes through a proxy on 127.0.0.1 that is not there,
 * so it fails at once and no test reaches those hosts. Calls to the backend stand-in go direct.
 */
public final class LocalNetwork {
    private LocalNetwork() {
    }

    public static void only() {
        // This replaces the JVM-wide default, which stays in force for later tests in the same
        // JVM.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    return List.of(Proxy.NO_PROXY);
                }
                // Plain sockets ask with the "socket" scheme and need a SOCKS proxy; every other
                // scheme gets an HTTP proxy.
                Proxy.Type type = "socket".equals(uri.getScheme()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
                return List.of(new Proxy(type, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Failed connections are neither reported nor retried.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
