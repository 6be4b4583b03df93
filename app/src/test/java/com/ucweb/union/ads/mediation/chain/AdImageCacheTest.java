package com.ucweb.union.ads.mediation.chain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.AdListener;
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
import java.util.function.BooleanSupplier;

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
        ad.setAdListener(new AdListener() {
            public void onAdClicked(Ad ad) { events.add("clicked"); }
            public void onAdClosed(Ad ad) { events.add("closed"); }
            public void onAdError(Ad ad, AdError error) { events.add("error " + error.getErrorCode()); }
            public void onAdLoaded(Ad ad) { events.add("loaded"); }
            public void onAdShowed(Ad ad) { events.add("showed"); }
        });
        ad.preLoadAd(AdRequest.newBuilder().pub("IMG_RETRY_PUB").build());
        waitFor(() -> requests("/img?name=pocket-cover").size() == 2);
        waitFor(() -> false, 1000); // the retry's result reaches the cache
        assertEquals(2, requests("/img?name=pocket-cover").size());

        ad.getAd(AdRequest.newBuilder().pub("IMG_RETRY_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals("Pocket Flashlight", ad.getNativeAdAssets().getTitle());
        assertEquals(1, requests("/newbee/ads?slot=IMG_RETRY_PUB").size());
    }

    /** The requests of this test whose first line contains the text. */
    private List<String> requests(String part) {
        List<String> found = new ArrayList<>();
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(".txt") && f.lastModified() >= start) {
                try {
                    String first = Files.readAllLines(f.toPath()).get(0);
                    if (first.contains(part)) {
                        found.add(first);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!waitFor(condition, 20000)) {
            throw new AssertionError("timed out");
        }
    }

    private static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return true;
    }
}
