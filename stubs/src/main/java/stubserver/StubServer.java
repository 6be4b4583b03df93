package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for every endpoint that the app, the ad SDK and the plug-in call. Run as its own process:
 * {@code java -cp stubs/target/classes stubserver.StubServer <keystore> <data dir>}. It listens on 127.0.0.1 at 80, 443
 * (TLS) and 8012, answers from the request and its own data, and keeps each request it receives in the data dir as
 * {@code received/<n>-<host>-<path>.txt} (headers) and {@code .bin} (body), so that a test or a person can see it.
 */
public class StubServer {
    static File dataDir;
    private static final AtomicLong SEQ = new AtomicLong();

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "stubs/target/server.jks";
        dataDir = new File(args.length > 1 ? args[1] : "stubs/target/server-data");
        new File(dataDir, "received").mkdirs();
        HttpHandler root = StubServer::dispatch;

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpServer crash = HttpServer.create(new InetSocketAddress("127.0.0.1", 8012), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        for (HttpServer s : new HttpServer[]{http, crash, https}) {
            s.createContext("/", root);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("stub server ready");
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Keeps the request, then hands it to the endpoint that its host and path name. */
    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
            String path = ex.getRequestURI().getPath();
            keep(ex, host, path, body);
            Endpoint e = Endpoints.find(host, path);
            if (e == null) {
                send(ex, 404, "text/plain", ("no endpoint " + host + path).getBytes(StandardCharsets.UTF_8));
            } else {
                e.handle(ex, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void keep(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        String name = String.format("%06d-%s-%s", SEQ.incrementAndGet(), host, path.replaceAll("[^A-Za-z0-9._-]", "_"));
        File dir = new File(dataDir, "received");
        StringBuilder head = new StringBuilder(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n");
        ex.getRequestHeaders().forEach((k, v) -> head.append(k).append(": ").append(String.join(",", v)).append('\n'));
        Files.write(new File(dir, name + ".txt").toPath(), head.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, name + ".bin").toPath(), body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One endpoint of the stand-in server. */
    interface Endpoint {
        void handle(HttpExchange ex, byte[] body) throws Exception;
    }
}
