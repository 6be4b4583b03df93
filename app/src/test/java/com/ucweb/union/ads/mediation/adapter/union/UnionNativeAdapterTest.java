package com.ucweb.union.ads.mediation.adapter.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
 * A placement whose config names the union slot (advertiser 4): the native ad comes from the stand-in union slot.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionNativeAdapterTest {
    private final long start = System.currentTimeMillis();

    @Test
    public void nativeAdComesFromTheUnionSlot() throws Exception {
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
        ad.loadAd(AdRequest.newBuilder().pub("UNION_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals("loaded", events.get(0));
        assertEquals("River Kayak Tours", ad.getNativeAdAssets().getTitle());
        assertEquals("Book", ad.getNativeAdAssets().getCallToAction());
        List<String> slot = requests("slot.union.ucweb.com");
        assertEquals(1, slot.size());
        assertTrue(slot.get(0), slot.get(0).contains("pub=un_feed") && slot.get(0).contains("adtype=native"));
    }

    /** The first lines (request line and Host) of this test's requests that contain the text. */
    private List<String> requests(String part) {
        List<String> found = new ArrayList<>();
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                if (f.getName().endsWith(".txt") && f.lastModified() >= start
                        && String.join("\n", Files.readAllLines(f.toPath())).contains(part)) {
                    found.add(Files.readAllLines(f.toPath()).get(0));
                }
            } catch (Exception ignored) {
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
