package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's update check and the APK download (api.torchapp.example). The version to serve is the server's own data:
 * {@code update/app.properties} (versionCode, versionName, name, updateDes, isForceUpdate) and the APK
 * {@code update/app.apk} in the data dir. The check answers isNeedUpdate 1 with that version only when it is newer than
 * the request's data.versionCode.
 */
final class UpdateEndpoints {
    static final String DOWNLOAD_PATH = "/api/app.download";

    static void checkUpdate(HttpExchange ex, byte[] body) throws Exception {
        String request = new String(body, StandardCharsets.UTF_8);
        int asked = Integer.parseInt(field(request, "versionCode", "0"));
        File dir = new File(StubServer.dataDir, "update");
        File props = new File(dir, "app.properties");
        File apk = new File(dir, "app.apk");
        String data = "{\"isNeedUpdate\":0}";
        if (props.isFile()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(props)) {
                p.load(in);
            }
            int served = Integer.parseInt(p.getProperty("versionCode", "0").trim());
            if (served > asked) {
                data = "{\"isNeedUpdate\":1,\"app\":{"
                        + "\"productId\":" + quote(field(request, "productId", "")) + ","
                        + "\"name\":" + quote(p.getProperty("name", "")) + ","
                        + "\"packageName\":" + quote(field(request, "packageName", "")) + ","
                        + "\"versionName\":" + quote(p.getProperty("versionName", "")) + ","
                        + "\"versionCode\":" + served + ","
                        + "\"downloadUrl\":" + quote("https://api.torchapp.example" + DOWNLOAD_PATH) + ","
                        + "\"size\":" + apk.length() + ","
                        + "\"updateTime\":" + apk.lastModified() + ","
                        + "\"updateDes\":" + quote(p.getProperty("updateDes", "")) + ","
                        + "\"isForceUpdate\":" + p.getProperty("isForceUpdate", "0").trim() + "}}";
            }
        }
        String answer = "{\"state\":{\"code\":2000000},\"data\":" + data + "}";
        StubServer.send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    static void download(HttpExchange ex, byte[] body) throws Exception {
        File apk = new File(new File(StubServer.dataDir, "update"), "app.apk");
        if (!apk.isFile()) {
            StubServer.send(ex, 404, "text/plain", "no apk".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    /** A field of the request's flat "data" object. */
    private static String field(String json, String name, String fallback) {
        int data = json.indexOf("\"data\":{");
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return data >= 0 && m.find(data) ? m.group(1) : fallback;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private UpdateEndpoints() {
    }
}
