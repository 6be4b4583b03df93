/*
 * Reads stored flash ads from the "FlashAdData" preferences file, where each key holds a JSON
 * array of ad objects. getValidAds scans that array in order and returns at most one ad: the first
 * one inside its time window that is either a JS tag or has a successfully loaded image. Each ad
 * passed over is reported through ULinkAdSdk.statAdExpire. Two flags describing the scan are
 * written into the given InitParam.
 */
package com.welvotro.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvotro.sdk.ULinkAdSdk;
import com.welvotro.sdk.ads.FlashAd;
import com.welvotro.sdk.utils.InitParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashAdStore {

    private static FlashAdStore instance = null;
    private SharedPreferences prefs;

    /**
     * Only the Context from the first call is used; later calls ignore their argument.
     */
    public static FlashAdStore getInstance(Context context) {
        if (instance == null) {
            synchronized (FlashAdStore.class) {
                if (instance == null) {
                    instance = new FlashAdStore(context);
                }
            }
        }
        return instance;
    }

    private FlashAdStore(Context context) {
        prefs = context.getSharedPreferences("FlashAdData", Context.MODE_PRIVATE);
    }

    public final List<FlashAd> getValidAds(String key, InitParam initParam) {
        List<FlashAd> list = new ArrayList<>();
        JSONArray array = null;
        // A missing key gives "", which JSONArray cannot parse, so the method returns null.
        String value = prefs.getString(key, "");
        boolean logMatchTime = false;
        boolean logUseful = false;
        try {
            array = new JSONArray(value);
        } catch (JSONException e) {
            // unparsable data is treated as no stored ads
        }
        // Returns null when there is no usable array, and an empty list when ads exist but none
        // qualifies.
        if (array != null && array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    // A non-object entry ends the scan; entries after it are never checked.
                    break;
                }
                FlashAd ad = new FlashAd(object);
                long currentTime = System.currentTimeMillis();
                long startTime = ad.getStartTime();
                long endTime = ad.getEndTime();
                Log.i("FlashController", "currentTime:" + currentTime + " startTime:" + startTime + " endTime:" + endTime);
                // The window excludes the start and includes the end. With start 1000 and end
                // 2000, time 1000 is rejected and 2000 is accepted.
                if (currentTime > startTime && currentTime <= endTime) {
                    logMatchTime = true;
                    if (ad.isJsTag()) {
                        list.add(ad);
                        break;
                    } else if (ad.getImageLoadSuccess()) {
                        list.add(ad);
                        Log.i("FlashController", "当前为native闪屏并且图片加载成功：" + ad.toJsonString());
                        break;
                    } else {
                        Log.i("FlashController", "当前为native闪屏并且图片加载不成功：" + ad.toJsonString());
                        // Reason "1" is an in-window ad whose image did not load, "0" is an
                        // out-of-window ad; in both cases the scan goes on to the next entry.
                        ULinkAdSdk.statAdExpire(ad, "1");
                        logUseful = true;
                        Log.i("FlashController", "当前闪屏在有效时间：" + ad.toJsonString());
                    }
                } else {
                    ULinkAdSdk.statAdExpire(ad, "0");
                    Log.i("FlashController", "当前闪屏不在有效时间：" + ad.toJsonString());
                }
            }
            // The flags are written only when the array had entries; the null return leaves
            // InitParam untouched.
            initParam.setLogMatchTime(logMatchTime);
            initParam.setLogUseful(logUseful);
            return list;
        } else {
            return null;
        }
    }
}
