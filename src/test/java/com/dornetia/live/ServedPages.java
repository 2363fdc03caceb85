package com.dornetia.live;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Answers the app's requests under one URL prefix itself while open, with a set status and body:
 * the JVM's proxy selector tunnels those requests here, and this end speaks TLS with the market
 * server's certificate. HttpURLConnection asks with the whole URL, OkHttp with only its scheme and
 * host. Other requests still reach the market server.
 */
final class ServedPages implements AutoCloseable {
    private final ProxySelector previous = ProxySelector.getDefault();
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    // a client made while open keeps the selector, which then passes everything on
    private volatile boolean open = true;

    ServedPages(String urlPrefix, int status, String body) throws Exception {
        char[] pass = System.getProperty("market.pass").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("market.keystore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        Thread serving = new Thread(() -> serve(tls.getSocketFactory(), status, body.getBytes(StandardCharsets.UTF_8)));
        serving.setDaemon(true);
        serving.start();
        Proxy tunnel = new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return open && uri.toString().startsWith(urlPrefix) ? List.of(tunnel) : previous.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private void serve(SSLSocketFactory tls, int status, byte[] body) {
        while (!server.isClosed()) {
            try (Socket plain = server.accept()) {
                skipHead(plain.getInputStream());
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket secure = (SSLSocket) tls.createSocket(plain, null, plain.getPort(), true)) {
                    secure.setUseClientMode(false);
                    skipHead(secure.getInputStream());
                    OutputStream out = secure.getOutputStream();
                    out.write(("HTTP/1.1 " + status + " Served\r\nContent-Type: text/html;charset=utf-8\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                // the next connection is served anew
            }
        }
    }

    /** Reads a request line and its headers, up to the empty line. */
    private static void skipHead(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == '\n') {
                if (line.size() == 0) {
                    return;
                }
                line.reset();
            } else if (c != '\r') {
                line.write(c);
            }
        }
    }

    @Override
    public void close() throws IOException {
        open = false;
        ProxySelector.setDefault(previous);
        server.close();
    }
}
