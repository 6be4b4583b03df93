package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the plug-in's log server: the statistics file upload (gzip then AES with the client's key, so the
 * server does not read it) and the discarded-cache report. Both are kept by the server like every request.
 */
final class UnionLogEndpoints {
    static final String HOST = "logserver.insight.ucweb.com";
    static final String STAT = "/stat";
    static final String DISCARD = "/intl_discard_cache_ad";

    /** POST stat: the encrypted batch; answers with its size. */
    static void stat(HttpExchange ex, byte[] body) throws Exception {
        if (body.length == 0 || body.length % 16 != 0) {
            json(ex, 400, "{\"code\":1000,\"msg\":\"invalid post body\"}");
            return;
        }
        json(ex, 200, "{\"code\":0,\"received\":" + body.length + "}");
    }

    /** POST intl_discard_cache_ad: {"discard_ad_list":[{"dsp_id":..,"ad_id":..}]}; answers with how many it took. */
    static void discard(HttpExchange ex, byte[] body) throws Exception {
        Matcher ids = Pattern.compile("\"ad_id\"").matcher(new String(body, StandardCharsets.UTF_8));
        int n = 0;
        while (ids.find()) {
            n++;
        }
        json(ex, 200, "{\"code\":0,\"discarded\":" + n + "}");
    }

    private static void json(HttpExchange ex, int code, String json) throws Exception {
        StubServer.send(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private UnionLogEndpoints() {
    }
}
