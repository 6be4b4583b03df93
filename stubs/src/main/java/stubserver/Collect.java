package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the statistics collector (stats.example/collect, and stats-test.example for debug
 * builds), used by the app's statistics and crash reports and by the ad SDK's statistics. It checks
 * chk (the last 8 hex of md5(app + uuid + vno + salt)), opens the body (gzip; XOR 0x5A over gzip for
 * the security library's UP_crypt, whose stand-in is stubs/src/main/c/up.c) and keeps the records as
 * collect/NNNNNN.txt in the data dir. Answers 200 text/plain, 403 for a wrong chk.
 */
final class Collect {
    private static final AtomicLong SEQ = new AtomicLong();

    static void handle(HttpExchange ex, byte[] body) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String chk = md5((q.get("app") + q.get("uuid") + q.get("vno") + "YOUR_CHECK_SALT").getBytes(StandardCharsets.UTF_8));
        if (!chk.substring(24).equals(q.get("chk"))) {
            StubServer.send(ex, 403, "text/plain", "bad chk".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (body.length > 1 && (body[0] ^ 0x5A) == 0x1f && (body[1] ^ 0x5A) == (byte) 0x8b) {
            for (int i = 0; i < body.length; i++) {
                body[i] ^= 0x5A;
            }
        }
        byte[] records = isGzip(body) ? gunzip(body) : body;
        File dir = new File(StubServer.dataDir, "collect");
        dir.mkdirs();
        Files.write(new File(dir, String.format("%06d.txt", SEQ.incrementAndGet())).toPath(), records);
        StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    static boolean isGzip(byte[] b) {
        return b.length > 1 && b[0] == 0x1f && b[1] == (byte) 0x8b;
    }

    static byte[] gunzip(byte[] b) throws Exception {
        return StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(b)));
    }

    static String md5(byte[] b) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(b);
        return String.format("%032x", new BigInteger(1, d));
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private Collect() {
    }
}
