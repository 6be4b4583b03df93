/*
 * Reads update metadata from a JSON config: an update flag, version name and code, download URL,
 * expected size and MD5, and an SDK on switch.
 */
package com.welvotro.sdk.config;

import org.json.JSONObject;

public final class UpdateConfig extends JsonConfig {

    public UpdateConfig(JSONObject configJson) {
        super(configJson);
    }

    public final boolean isUpdate() {
        // Only exactly 1 counts as true; a missing key reads as 0, which is false.
        return getInt("update", 0) == 1;
    }

    public final String getVersionName() {
        return getString("ve", "");
    }

    public final int getVersionCode() {
        return getInt("vc", 0);
    }

    public final String getDownloadUrl() {
        return getString("downloadUrl", "");
    }

    public final long getSize() {
        return getLong("size", 0L);
    }

    public final String getMd5() {
        // Lower-cased and trimmed, so " AB12 " yields "ab12".
        return getString("md5", "").toLowerCase().trim();
    }

    public final boolean isSdkOn() {
        // Defaults to 1, so a missing key means on; any other value turns it off.
        return getInt("sdk_on", 1) == 1;
    }
}
