package com.ucweb.union.ads.common;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.AdsConfig;
import com.ucweb.union.ads.common.location.LocationProvider;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.net.util.UserAgent;
import com.welvotro.sdk.base.Params;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The device, app, user and location fields common to the SDK's requests, by numeric key; toJson
 * names them.
 */
public final class RequestInfo {
    /**
     * KEYS[i] is written under NAMES[i], so both arrays must keep the same length and order. A key
     * absent here never reaches the JSON.
     */
    private static final int[] KEYS = {100, 101, 102, 103, 104, 105, 106, 107, 108, 110, 111, 112, 113, 114, 115, 116};
    private static final String[] NAMES = {"brand", "model", "os_version", "androidId", "tz", "m_os_language", "isp",
            "deviceid", "req_num", "sdk_vn", "sdk_vc", "pf", "ua", "local_time", "latitude", "longitude"};

    private final Params params;

    private RequestInfo(Params params) {
        this.params = params;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            // Only fields a builder step put appear. A request built with withAppInfo alone has
            // just sdk_vn, sdk_vc and pf.
            if (Params.contains(params, KEYS[i])) {
                json.put(NAMES[i], params.get(KEYS[i]));
            }
        }
        return json;
    }

    public static final class Builder {
        /**
         * Public, so callers can add fields, but only keys listed in KEYS are output.
         */
        public final Params params = Params.create();

        public Builder withDeviceInfo() {
            params.put(100, DeviceInfo.getBrand());
            params.put(101, DeviceInfo.getModel());
            params.put(102, DeviceInfo.getOsVersion());
            params.put(103, DeviceInfo.getAndroidId());
            params.put(104, DeviceInfo.getTimeZoneName());
            params.put(105, DeviceInfo.getLanguageCode());
            params.put(106, DeviceInfo.getNetworkOperatorName(AdUtils.context));
            return this;
        }

        public Builder withAppInfo() {
            params.put(110, AdsConfig.SDK_VERSION_NAME);
            params.put(111, AdsConfig.SDK_VERSION_CODE);
            params.put(112, "android");
            return this;
        }

        public Builder withUserInfo() {
            params.put(113, UserAgent.get());
            // Local time with the zone offset, such as +0800. SimpleDateFormat is not thread-safe,
            // so a new one is made on each call.
            params.put(114, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));
            return this;
        }

        public Builder withLocation() {
            // The location is read when this step runs, not when the request is sent.
            LocationProvider location = LocationProvider.getInstance(AdUtils.context);
            params.put(115, location.latitude);
            params.put(116, location.longitude);
            return this;
        }

        public RequestInfo build() {
            return new RequestInfo(params);
        }
    }
}
