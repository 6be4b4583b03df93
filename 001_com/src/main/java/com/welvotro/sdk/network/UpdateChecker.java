/*
 * Builds and sends a signed JSON request for SDK upgrade information and turns the reply into an
 * UpdateConfig. requestUpgrade collects app and SDK details and posts them through
 * HttpResponse.post. The caller's callback receives the raw reply bytes, which parseUpdateInfo can
 * decode.
 */
package com.welvotro.sdk.network;

import android.content.Context;
import android.util.Log;

import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.config.UpdateConfig;
import com.welvotro.sdk.config.SdkPrefs;
import com.welvotro.sdk.utils.AppInfoUtil;
import com.welvotro.sdk.utils.NetworkTypeUtil;

import org.json.JSONObject;

public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Decodes the reply as UTF-8 JSON and builds an UpdateConfig from its "data" object. Invalid
     * JSON or a missing "data" field returns null.
     */
    public static UpdateConfig parseUpdateInfo(byte[] bytes) {
        try {
            String json = new String(bytes, "utf-8");
            if (ISBuildConfig.DEBUG)
                Log.d(TAG, "parseUpdateInfo: " + json);
            JSONObject jo = new JSONObject(json);
            return new UpdateConfig(jo.getJSONObject("data"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void requestUpgrade(final String sdkName, final int sdkCode,
                                      HttpResponse.ResponseCallback callback) {
        Context context = SdkApplication.getContext();
        byte[] postData = null;
        try {
            JSONObject jo = new JSONObject();
            SdkPrefs sdkPref = SdkPrefs.getInstance();
            jo.put("pkg", context.getPackageName());
            jo.put("pkg_ve", AppInfoUtil.getVersionName(context));
            jo.put("pkg_vc", AppInfoUtil.getVersionCode(context));
            jo.put("pkg_ch", sdkPref.getAppChannel());
            jo.put("pkg_sver", SdkApplication.getInitParam().getSver());
            jo.put("sdk_pkg", "com.ucweb.union.ads");
            jo.put("sdk_ve", sdkName);
            jo.put("sdk_vc", sdkCode);
            jo.put("sdk_ch", "");
            jo.put("net", NetworkTypeUtil.getNetworkType(context));
            JSONObject joAll = new JSONObject();
            // vno is the current time in milliseconds, so the checksum input differs from one
            // request to the next.
            String vno = Long.toString(System.currentTimeMillis());
            String appkey = SdkApplication.getInitParam().getAppKey();
            joAll.put("info", jo);
            joAll.put("app_id", appkey);
            joAll.put("vno", vno);
            final String sec = "<SIGN_SECRET>";
            // chk is the 32-character MD5 hex of vno, the app key and sec concatenated in that
            // order, so changing the order or any part changes the checksum.
            joAll.put("chk", ImpressionTracker.md5String(vno + appkey + sec, 0));
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // declared content type.
            postData = joAll.toString().getBytes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If building the JSON throws, postData stays null and send rejects it with
        // IllegalArgumentException on the executor thread, so the callback is not called.
        HttpResponse.post("https://sdkupgrade.example/sdkserver/getupgradesdk", postData,
                "application/json; charset=utf-8", callback);
    }
}
