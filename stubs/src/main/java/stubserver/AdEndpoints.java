package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the plug-in's ad servers: the mediation config fetch, the newbee DSP at the config's slot_url, the ad
 * images and the tracking URLs. Answers come from the request and the data in {@code stubserver/ads.properties}.
 */
final class AdEndpoints {
    static final String DSP_URL = "http://dsp.example/newbee/ads?slot=";
    private static final Properties DATA = new Properties();
    private static final Map<String, AtomicInteger> SERVED = new ConcurrentHashMap<>();

    static {
        try (InputStream in = AdEndpoints.class.getResourceAsStream("ads.properties")) {
            DATA.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST fetch_config: {"placement_id":..,"configs":[{"name":..,"anchor":..}]} → {code,msg,data} with the sections
     * asked for. The encrypted info fields are not read.
     */
    static void fetchConfig(HttpExchange ex, byte[] body) throws Exception {
        String request = new String(body, StandardCharsets.UTF_8);
        String pid = field(request, "placement_id");
        String mediation = pid == null ? null : DATA.getProperty("mediation." + pid);
        if (mediation == null) {
            json(ex, "{\"code\":1003,\"msg\":\"pub not exists\"}");
            return;
        }
        StringBuilder data = new StringBuilder("{\"placement_id\":\"").append(pid).append('"');
        Matcher names = Pattern.compile("\"name\"\\s*:\\s*\"(\\w+)\"").matcher(request);
        while (names.find()) {
            switch (names.group(1)) {
                case "mediation":
                    data.append(",\"mediation\":").append(mediation);
                    break;
                case "union_data":
                    String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                    data.append(",\"union_data\":{\"slot_url\":\"").append(DSP_URL).append(pid)
                            .append("\",\"client_ip\":\"").append(ip)
                            .append("\",\"anchor\":\"1\",\"type\":\"newbee\",\"expire\":3600000}");
                    break;
                case "global_config":
                    data.append(",\"global_config\":").append(DATA.getProperty("global_config"));
                    break;
                default:
                    break;
            }
        }
        json(ex, "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}}");
    }

    /**
     * POST newbee/ads?slot=..: the slot's next ad from stock, in turn; an empty stock answers with no ads (no fill).
     * The body is encrypted with the client's key, so only the slot in the URL is read.
     */
    static void newbeeAds(HttpExchange ex, byte[] body) throws Exception {
        String slot = query(ex, "slot");
        List<String> stock = new ArrayList<>();
        for (int i = 1; DATA.getProperty("stock." + slot + "." + i) != null; i++) {
            stock.add(DATA.getProperty("stock." + slot + "." + i));
        }
        if (stock.isEmpty()) {
            json(ex, "{\"ads\":[],\"extras\":\"\"}");
            return;
        }
        int n = SERVED.computeIfAbsent(slot, k -> new AtomicInteger()).getAndIncrement();
        json(ex, "{\"ads\":[" + stock.get(n % stock.size()) + "],\"extras\":\"slot=" + slot + "\"}");
    }

    /**
     * GET img?name=..&w=..&h=..: a PNG of that size, its colour taken from the name. With fail=N the first N requests
     * of a burst for that URL (one after 5 s without a request for it) answer 503, as a flaky image server does.
     */
    static void image(HttpExchange ex, byte[] body) throws Exception {
        String fail = query(ex, "fail");
        if (fail != null && burst(ex.getRequestURI().toString()) < Integer.parseInt(fail)) {
            StubServer.send(ex, 503, "text/plain", new byte[0]);
            return;
        }
        int w = Integer.parseInt(String.valueOf(query(ex, "w") == null ? "64" : query(ex, "w")));
        int h = Integer.parseInt(String.valueOf(query(ex, "h") == null ? "64" : query(ex, "h")));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(String.valueOf(query(ex, "name")).hashCode() & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StubServer.send(ex, 200, "image/png", out.toByteArray());
    }

    private static final Map<String, long[]> BURSTS = new ConcurrentHashMap<>();

    /** The number of earlier requests for the URL in its current burst. */
    private static synchronized long burst(String url) {
        long now = System.currentTimeMillis();
        long[] b = BURSTS.computeIfAbsent(url, k -> new long[2]);
        if (now - b[0] > 5000) {
            b[1] = 0;
        }
        b[0] = now;
        return b[1]++;
    }

    /** Tracking and landing URLs: kept by the server like every request, answered with 200 and no body. */
    static void track(HttpExchange ex, byte[] body) throws Exception {
        StubServer.send(ex, 200, "text/plain", new byte[0]);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return null;
    }

    private static void json(HttpExchange ex, String json) throws Exception {
        StubServer.send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private AdEndpoints() {
    }
}
