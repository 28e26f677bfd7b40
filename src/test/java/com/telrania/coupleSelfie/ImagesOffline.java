package com.telrania.coupleSelfie;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** While open, the image host is out of reach: .png requests go to a proxy port that refuses them. */
public final class ImagesOffline extends ProxySelector implements AutoCloseable {
    private final ProxySelector before = ProxySelector.getDefault();

    public ImagesOffline() {
        ProxySelector.setDefault(this);
    }

    @Override
    public List<Proxy> select(URI uri) {
        return uri.getPath().endsWith(".png")
                ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
                : before.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }

    @Override
    public void close() {
        ProxySelector.setDefault(before);
    }
}
