package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ad SDK's plug-in upgrade server: the upgrade check compares the version in the request with the one of the
 * plug-in jar that it serves (data dir {@code sdkupgrade/sdk.jar}, version from its AdsConfig), and the download
 * serves that jar. An app whose app_id is listed in {@code sdkupgrade/sdk_off} (one a line) is answered sdk_on 0.
 */
final class SdkUpgrade {
    static final String HOST = "sdkupgrade.example";
    static final String CHECK = "/sdkserver/getupgradesdk";
    static final String DOWNLOAD = "/sdkserver/sdk.jar";

    private static File jar() {
        return new File(StubServer.dataDir, "sdkupgrade/sdk.jar");
    }

    /** {"info":{..."sdk_vc":N...},"app_id":..} → {"data":{"update":1|0,"ve","vc","downloadUrl","size","md5","sdk_on":1|0}}. */
    static void check(HttpExchange ex, byte[] body) throws Exception {
        Matcher m = Pattern.compile("\"sdk_vc\"\\s*:\\s*(-?\\d+)").matcher(new String(body, StandardCharsets.UTF_8));
        if (!m.find()) {
            StubServer.send(ex, 400, "text/plain", "no sdk_vc".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int requestVc = Integer.parseInt(m.group(1));
        Matcher app = Pattern.compile("\"app_id\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(body, StandardCharsets.UTF_8));
        File off = new File(StubServer.dataDir, "sdkupgrade/sdk_off");
        String sdkOn = app.find() && off.isFile() && Files.readAllLines(off.toPath()).contains(app.group(1)) ? "0" : "1";
        String data = "\"update\":0,\"sdk_on\":" + sdkOn;
        File jar = jar();
        if (jar.isFile()) {
            byte[] bytes = Files.readAllBytes(jar.toPath());
            int vc;
            String ve;
            try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, null)) {
                Class<?> config = Class.forName("com.ucweb.union.ads.AdsConfig", true, loader);
                vc = config.getDeclaredField("SDK_VERSION_CODE").getInt(null);
                ve = (String) config.getDeclaredField("SDK_VERSION_NAME").get(null);
            }
            data = "\"update\":" + (vc > requestVc ? 1 : 0) + ",\"ve\":\"" + ve + "\",\"vc\":" + vc
                    + ",\"downloadUrl\":\"https://" + HOST + DOWNLOAD + "\",\"size\":" + bytes.length
                    + ",\"md5\":\"" + Collect.md5(bytes) + "\",\"sdk_on\":" + sdkOn;
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8",
                ("{\"data\":{" + data + "}}").getBytes(StandardCharsets.UTF_8));
    }

    static void download(HttpExchange ex, byte[] body) throws Exception {
        File jar = jar();
        if (!jar.isFile()) {
            StubServer.send(ex, 404, "text/plain", "no plug-in jar".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(ex, 200, "application/java-archive", Files.readAllBytes(jar.toPath()));
    }

    private SdkUpgrade() {
    }
}
