package com.ucweb.union.ads.newbee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.base.service.ServiceLocator;
import com.welvotro.sdk.ads.NativeAdAssets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAd2Test {

    @Before
    public void setUp() {
        AdUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsTheAdFieldsImagesAndTrackingUrls() throws Exception {
        NativeAd2 ad = AdData.createNativeAd(new JSONObject("{\"id\":\"nb-1\",\"ulink_id\":\"ul-1\",\"dsp_id\":\"newbee\","
                + "\"sdk_ad_style_id\":1,\"pos_id\":4,\"title\":\"Lantern\",\"description\":\"300 lumens\",\"cta\":\"Shop now\","
                + "\"images\":{\"icon\":[{\"url\":\"http://ads.example/i.png\",\"width\":80,\"height\":80}],"
                + "\"cover\":[{\"url\":\"http://ads.example/c.png\",\"width\":380,\"height\":200}]},"
                + "\"landingpage_url\":\"http://ads.example/landing\",\"imp_tracurl\":\"http://ads.example/imp\","
                + "\"imp_urls\":[\"{\\\"imp_tracurl\\\":\\\"http://ads.example/imp2\\\"}\",\"not json\"],"
                + "\"clicks_urls\":[\"{\\\"clicks_url\\\":\\\"http://ads.example/click2\\\"}\"],"
                + "\"is_jstag\":\"1\",\"jstag\":\"PGI+aGk8L2I+\",\"screen_num\":\"1,3\",\"start_time\":1000,\"end_time\":2000}"));

        assertEquals("nb-1", ad.getId());
        assertEquals("ul-1", ad.getUlinkId());
        assertEquals("newbee", ad.getDspId());
        assertEquals(4, ad.getPosId());
        assertEquals("Lantern", ad.getTitle());
        assertEquals("300 lumens", ad.getDescription());
        assertEquals("Shop now", ad.getCtaText());
        assertEquals("http://ads.example/i.png", ad.getIcon().getUrl());
        NativeAdAssets.Image cover = ad.getImageList().get(0);
        assertEquals("http://ads.example/c.png", cover.getUrl());
        assertEquals(380, cover.getWidth());
        assertEquals(200, cover.getHeight());
        assertEquals("http://ads.example/landing", ad.getLandingPageUrl());
        assertEquals("http://ads.example/imp", ad.getImpTracUrl());
        // each element is a JSON text of its own; one that isn't is skipped
        assertEquals(Arrays.asList("http://ads.example/imp2"), ad.getImpTrackUrls());
        assertEquals(Arrays.asList("http://ads.example/click2"), ad.getClickUrls());
        assertEquals("<b>hi</b>", ad.getJstag());
        assertTrue(ad.isScreenNumEnabled());
        assertEquals("1,3", ad.getScreenNum());
        assertFalse(ad.isChannelEnabled());
        assertEquals(1000L, ad.getStartTime());
        assertEquals(2000L, ad.getEndTime());
        double rating = ad.getStarRating();
        assertTrue(rating >= 3.0 && rating <= 5.0);
    }

    @Test
    public void fallsBackToTheCoverUrlsIconUrlAndConfiguredCta() throws Exception {
        ServiceLocator.get(GlobalConfig.class).putString("cta_text", "Open");
        NativeAd2 ad = AdData.createNativeAd(new JSONObject("{\"sdk_ad_style_id\":3,"
                + "\"cover_url\":\"http://ads.example/a.png,http://ads.example/b.png\",\"icon_url\":\"http://ads.example/i.png\"}"));

        List<NativeAdAssets.Image> images = ad.getImageList();
        assertEquals(2, images.size());
        assertEquals("http://ads.example/b.png", images.get(1).getUrl());
        assertEquals(1.0f, images.get(1).getAspectRatio(), 0.001f);
        assertEquals("http://ads.example/i.png", ad.getIcon().getUrl());
        assertEquals("Open", ad.getCtaText());
        assertEquals(15, ad.getChoiceWidthDp());
        assertFalse(ad.isScreenNumEnabled());

        assertNull(AdData.createNativeAd(new JSONObject("{\"images\":{\"cover\":[]}}")).getImageList());
    }
}
