package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** The stand-in server's endpoints by host and path; each area's issue adds the ones its code calls. */
final class Endpoints {
    private static final Map<String, StubServer.Endpoint> ALL = new LinkedHashMap<>();

    static {
        ALL.put("config.example/sdkserver/fetch_config", AdEndpoints::fetchConfig);
        ALL.put("dsp.example/newbee/ads", AdEndpoints::newbeeAds);
        ALL.put("ads.example/img", AdEndpoints::image);
        ALL.put(UnionSlot.HOST + UnionSlot.PATH, UnionSlot::handle);
        ALL.put("ads.example/track/imp", AdEndpoints::track);
        ALL.put("ads.example/track/click", AdEndpoints::track);
        ALL.put("ads.example/landing", AdEndpoints::track);
        ALL.put(UnionLogEndpoints.HOST + UnionLogEndpoints.STAT, UnionLogEndpoints::stat);
        ALL.put(UnionLogEndpoints.HOST + UnionLogEndpoints.DISCARD, UnionLogEndpoints::discard);
        ALL.put(SdkUpgrade.HOST + SdkUpgrade.CHECK, SdkUpgrade::check);
        ALL.put(SdkUpgrade.HOST + SdkUpgrade.DOWNLOAD, SdkUpgrade::download);
        ALL.put("api.torchapp.example/api/op.rec.app.checkUpdate", UpdateEndpoints::checkUpdate);
        ALL.put("stats.example/collect", Collect::handle);
        ALL.put("stats-test.example/collect", Collect::handle);
        ALL.put("up4.ucweb.com/upload", CrashUpload::handle);
        ALL.put("api.torchapp.example/api/behavior.feedback.add", Feedback::handle);
        ALL.put("api.torchapp.example" + UpdateEndpoints.DOWNLOAD_PATH, UpdateEndpoints::download);
    }

    static StubServer.Endpoint find(String host, String path) {
        return ALL.get(host + path);
    }

    private Endpoints() {
    }
}
