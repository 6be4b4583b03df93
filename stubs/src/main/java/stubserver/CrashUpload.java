package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the crash SDK's log upload (up4.ucweb.com:8012/upload): keeps each gzip log, opened,
 * as crash/&lt;file&gt;.txt in the data dir and answers 200 text/plain; 400 when the body is not gzip.
 */
final class CrashUpload {

    static void handle(HttpExchange ex, byte[] body) throws Exception {
        if (!Collect.isGzip(body)) {
            StubServer.send(ex, 400, "text/plain", "not gzip".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = Collect.query(ex.getRequestURI().getRawQuery()).getOrDefault("file", "log")
                .replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(StubServer.dataDir, "crash");
        dir.mkdirs();
        Files.write(new File(dir, name + ".txt").toPath(), Collect.gunzip(body));
        StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private CrashUpload() {
    }
}
