package com.welvotro.sdk;

import static com.solrorex.stat.StatLoggerTest.waitForRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.welvotro.sdk.ads.FlashAd;
import com.welvotro.sdk.utils.InitParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Flash ads as the app reads them back with ULinkAdSdk.getFlashAd from "FlashAdData", where the plug-in keeps each
 * slot's ads as a JSON array; the ad statistics reach the stand-in collector.
 */
@RunWith(RobolectricTestRunner.class)
public class ULinkAdSdkTest {
    /**
     * The run suffix makes slot and ad ids unique, so collector records from earlier runs cannot
     * match.
     */
    private final String run = UUID.randomUUID().toString();
    /**
     * Ad times are millisecond offsets from now. For example, (-20000, -1000) ended a second ago,
     * and (60000, 120000) starts in a minute.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void getFlashAdReturnsTheFirstValidAdAndRefusesExpiredOrUnfitOnes() throws Exception {
        // expired; in its time window but its image not stored; valid
        assertEquals("ok-" + run, getFlashAd("a", ad("old", -20000, -1000, false), ad("noimg", -1000, 60000, false),
                ad("ok", -1000, 60000, true)).getId());
        // reason=0 marks an ad outside its time window, and reason=1 an ad whose image is not
        // stored. The first ad that fits is returned.
        waitForRecord("action=ad_expire", "pub=a-" + run, "id=old-" + run, "reason=0");
        waitForRecord("action=ad_expire", "id=noimg-" + run, "reason=1");
        waitForRecord("action=get_ad", "pub=a-" + run);
        waitForRecord("action=ad_loaded`", "pub=a-" + run);

        // a JS tag ad needs no image; its tag is decoded with the time put in
        JSONObject tag = ad("tag", -1000, 60000, false).put("is_jstag", "1")
                .put("jstag", Base64.encodeToString("<b>[timestamp]</b>".getBytes(), Base64.DEFAULT));
        // [timestamp] becomes the current time in milliseconds, 13 digits.
        assertTrue(getFlashAd("b", tag).getJsTag().matches("<b>\\d{13}</b>"));

        // none stored: state 0; none in its time window (not yet started, ended): 1; none fit: 2
        assertNull(getFlashAd("c"));
        assertNull(getFlashAd("d", ad("soon", 60000, 120000, true), ad("gone", -20000, -1000, true)));
        assertNull(getFlashAd("e", ad("noimg2", -1000, 60000, false)));
        waitForRecord("action=ad_loaded_f", "pub=c-" + run, "state=0");
        waitForRecord("action=ad_loaded_f", "pub=d-" + run, "state=1");
        waitForRecord("action=ad_loaded_f", "pub=e-" + run, "state=2");
    }

    /**
     * img_s tells whether the ad's image is stored. An is_jstag of "0" makes it an image ad, which
     * needs that image.
     */
    private JSONObject ad(String id, long start, long end, boolean imageStored) throws Exception {
        return new JSONObject().put("id", id + "-" + run).put("is_jstag", "0").put("img_s", imageStored)
                .put("start_time", now + start).put("end_time", now + end);
    }

    /** The slot's ads stored as the plug-in stores them, then read back. */
    private FlashAd getFlashAd(String slot, JSONObject... ads) throws Exception {
        String slotId = slot + "-" + run;
        for (JSONObject ad : ads) {
            ad.put("asid", slotId);
        }
        if (ads.length > 0) {
            RuntimeEnvironment.getApplication().getSharedPreferences("FlashAdData", Context.MODE_PRIVATE).edit()
                    .putString(slotId, new JSONArray(java.util.Arrays.asList(ads)).toString()).commit();
        }
        return ULinkAdSdk.getFlashAd(InitParam.newBuilder().setSlotId(slotId).setCount("1").build());
    }
}
