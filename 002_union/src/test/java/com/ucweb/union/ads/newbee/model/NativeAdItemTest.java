package com.ucweb.union.ads.newbee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ucweb.union.ads.AdUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdItemTest {

    @Test
    public void skipsABadImpUrlAndReadsTheJstagAndScreenNum() throws Exception {
        AdUtils.init(RuntimeEnvironment.getApplication());
        // Each imp_urls element is a JSON text inside a string, hence the double escaping.
        // is_jstag and screen_num are given as strings.
        NativeAdItem ad = AdData.createNativeAd(new JSONObject("{\"sdk_ad_style_id\":1,"
                + "\"imp_urls\":[\"{\\\"imp_tracurl\\\":\\\"http://ads.example/imp2\\\"}\",\"not json\"],"
                + "\"is_jstag\":\"1\",\"jstag\":\"PGI+aGk8L2I+\",\"screen_num\":\"1,3\"}"));

        // each element is a JSON text of its own; one that isn't is skipped
        assertEquals(Arrays.asList("http://ads.example/imp2"), ad.getImpTrackUrls());
        // The stored jstag is not returned as is; the converted text is pinned here.
        assertEquals("<b>hi</b>", ad.getJstag());
        assertTrue(ad.isScreenNumEnabled());
        assertEquals("1,3", ad.getScreenNum());
    }
}
