/*
 * The host's part (the tests and the start only, never the app): the app's URLs stay as written,
 * and every request it makes goes to the stand-in servers of this folder on 127.0.0.1. The default
 * ProxySelector sends each connection, HttpURLConnection's and OkHttp's alike, to a tunnel on
 * 127.0.0.1, which hands it to the one local HTTPS server the stand-ins register their paths on.
 * That server answers with a certificate made here for the hosts the app names, which this JVM
 * trusts; nothing leaves the machine.
 */
package host;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Network {
    /** The hosts the app's code and data name. */
    private static final String[] HOSTS = {"files.example", "ads.example", "portal.example", "www.google-analytics.com"};
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private static final Set<String> down = ConcurrentHashMap.newKeySet();
    /** The tunnels open to each host (a client's pool keeps them for its next request). */
    private static final Map<String, Set<Socket>> open = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private Network() {
    }

    /** The local HTTPS server the stand-ins add their paths to; started with the routing. */
    public static synchronized HttpsServer server() {
        if (server == null) {
            try {
                SSLContext tls = tls();
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.setExecutor(Executors.newCachedThreadPool(Network::daemon));
                server.start();
                startTunnel(server.getAddress().getPort());
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in network did not start", e);
            }
        }
        return server;
    }

    /**
     * A host that is down refuses every connection, like a server that is not running; the
     * connections already open to it break.
     */
    public static void setDown(String host, boolean isDown) {
        if (isDown) {
            down.add(host);
            for (Socket socket : open.getOrDefault(host, Set.of())) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            down.remove(host);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    }

    /**
     * A key pair and certificate for HOSTS made with the JDK's keytool; the server uses the key,
     * and the JVM's default trust (HttpsURLConnection's, and the trust store OkHttp reads) is the
     * certificate alone.
     */
    private static SSLContext tls() throws Exception {
        File dir = Files.createTempDirectory("stand-in-tls").toFile();
        File keys = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", keyStore.getCertificate("stand-in"));
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    /**
     * The proxy every connection of the app goes to: it answers CONNECT host:port by joining the
     * connection to the local server, or closes it when the host is down.
     */
    private static void startTunnel(int serverPort) throws IOException {
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = daemon(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client, serverPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
                    return List.of(Proxy.NO_PROXY);
                }
                return List.of(new Proxy(Proxy.Type.HTTP, address));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static void tunnel(Socket client, int serverPort) {
        try (client) {
            InputStream in = client.getInputStream();
            String request = readHead(in);
            String[] line = request.split("\r\n")[0].split(" ");
            String host = line.length > 1 ? line[1].replaceFirst(":\\d+$", "") : "";
            if (!line[0].equals("CONNECT") || down.contains(host)) {
                return;
            }
            Set<Socket> tunnels = open.computeIfAbsent(host, h -> ConcurrentHashMap.newKeySet());
            tunnels.add(client);
            try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread back = daemon(() -> pipe(upstream, client));
                back.start();
                pipe(client, upstream);
                back.join();
            } finally {
                tunnels.remove(client);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            head.append((char) b);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
