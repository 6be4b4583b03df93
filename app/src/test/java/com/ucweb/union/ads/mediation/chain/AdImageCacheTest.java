package com.ucweb.union.ads.mediation.chain;

import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.requests;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Image preloading of a cached ad: the cover's first fetch fails at the image server, the retry
 * loads it, and the get then serves the ad (which needs its images ready).
 */
@RunWith(RobolectricTestRunner.class)
public class AdImageCacheTest {
    private final long start = System.currentTimeMillis();

    @Test
    public void failedCoverIsFetchedAgainAndTheAdIsServed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(recorder(events));
        // preLoadAd only fills the cache; events stay empty until getAd.
        ad.preLoadAd(AdRequest.newBuilder().pub("IMG_RETRY_PUB").build());
        // the retry's result reaches the cache, which counts each image load in the plug-in's statistics
        final File stats = new File(RuntimeEnvironment.getApplication().getFilesDir(), "work/product");
        // split with -1 keeps trailing empty parts, so n records give n + 1 parts even when one
        // ends the file; 3 parts means exactly two img_load records, the failed first fetch and
        // the retry.
        waitFor(() -> read(stats).split("\"action\":\"img_load\"", -1).length == 3);
        // Two cover requests: the first fails at the image server, and the retry loads it.
        assertEquals(2, requests(start, "/img?name=pocket-cover").size());

        ad.getAd(AdRequest.newBuilder().pub("IMG_RETRY_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals("Pocket Flashlight", ad.getNativeAdAssets().getTitle());
        // One ad request covers both the preload and the get, so getAd is served from the cache.
        assertEquals(1, requests(start, "/newbee/ads?slot=IMG_RETRY_PUB").size());
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

}
