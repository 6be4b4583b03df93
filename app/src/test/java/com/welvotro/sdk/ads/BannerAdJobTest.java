package com.welvotro.sdk.ads;

import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Banners: BannerAdView.loadAd → plug-in banner controller → newbee banner adapter → the stand-in
 * DSP; the image is shown in the banner and its impression reaches the tracking URL once shown.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdJobTest {
    private final long start = System.currentTimeMillis();

    @Test
    public void bannerIsShownAndItsImpressionCounted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerAdView banner = new BannerAdView(activity);
        final List<String> events = new ArrayList<>();
        banner.setAdListener(recorder(events));
        banner.loadAd(AdRequest.newBuilder().pub("BANNER_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals("loaded", events.get(0));
        assertEquals(0, requested("/track/imp?ad=bn-4001"));
        // the app puts the loaded banner on screen
        activity.setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps the activity's window GONE; the window is shown as on a device
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        ImageView image = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertTrue(image.isShown());
        waitFor(() -> requested("/track/imp?ad=bn-4001") == 1);
        assertTrue(requested("/newbee/ads?slot=BANNER_PUB") == 1);
    }

    private int requested(String part) {
        int n = 0;
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                if (f.getName().endsWith(".txt") && f.lastModified() >= start
                        && Files.readAllLines(f.toPath()).get(0).contains(part)) {
                    n++;
                }
            } catch (Exception ignored) {
            }
        }
        return n;
    }

}
