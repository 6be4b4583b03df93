package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the union ad slot ({@code slot.union.ucweb.com/index.php}): GET with pub (the advertiser's placement) and
 * adtype; answers with the pub's next ad from the server's stock ({@code union.<pub>.<n>} in ads.properties, served in
 * turn) as {"ads":[..],"extras":..}, the format the plug-in's DSP answers take; an empty stock answers with no ads.
 */
final class UnionSlot {
    static final String HOST = "slot.union.ucweb.com";
    static final String PATH = "/index.php";
    private static final Properties DATA = new Properties();
    private static final Map<String, AtomicInteger> SERVED = new ConcurrentHashMap<>();

    static {
        try (InputStream in = UnionSlot.class.getResourceAsStream("ads.properties")) {
            DATA.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(HttpExchange ex, byte[] body) throws Exception {
        String pub = "";
        String adtype = "";
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("pub")) {
                pub = value;
            } else if (kv[0].equals("adtype")) {
                adtype = value;
            }
        }
        int count = 0;
        while (DATA.getProperty("union." + pub + "." + (count + 1)) != null) {
            count++;
        }
        String answer = "{\"ads\":[],\"extras\":\"\"}";
        if (count > 0 && !adtype.isEmpty()) {
            int n = SERVED.computeIfAbsent(pub, k -> new AtomicInteger()).getAndIncrement() % count + 1;
            answer = "{\"ads\":[" + DATA.getProperty("union." + pub + "." + n) + "],\"extras\":\"adtype=" + adtype + "\"}";
        }
        StubServer.send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private UnionSlot() {
    }
}
