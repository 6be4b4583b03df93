package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** The stand-in server's endpoints by host and path; each area's issue adds the ones its code calls. */
final class Endpoints {
    private static final Map<String, StubServer.Endpoint> ALL = new LinkedHashMap<>();

    static {
        ALL.put("localhost/ping", (ex, body) -> StubServer.send(ex, 200, "text/plain", "pong".getBytes()));
    }

    static StubServer.Endpoint find(String host, String path) {
        return ALL.get(host + path);
    }

    private Endpoints() {
    }
}
