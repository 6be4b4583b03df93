package com.welvotro.sdk.ads;

import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.requests;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners: BannerAdView.loadAd → plug-in banner controller → newbee banner adapter → the stand-in
 * DSP; the image is shown in the banner, its first show sends the impression and a tap the click.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdJobTest {
    private final long start = System.currentTimeMillis();

    @Test
    public void bannerIsShownAndItsImpressionAndClickCounted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerAdView banner = new BannerAdView(activity);
        final List<String> events = new ArrayList<>();
        banner.setAdListener(recorder(events));
        // the app puts the banner on screen and loads it there
        activity.setContentView(banner);
        // Robolectric keeps the activity's window hidden; the window is shown as on a device
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs the layout and visibility work posted above, so the banner is attached and visible
        // before the ad arrives.
        shadowOf(Looper.getMainLooper()).idle();
        banner.loadAd(AdRequest.newBuilder().pub("BANNER_PUB").build());
        // showed follows loaded only because the banner's window is visible.
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("loaded", "showed"), events);
        // The image is the first child of the banner's first child.
        ImageView image = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertTrue(image.isShown());
        // Exactly one impression is waited for, from the banner's first show.
        waitFor(() -> requests(start, "/track/imp?ad=bn-4001").size() == 1);
        assertEquals(1, requests(start, "/newbee/ads?slot=BANNER_PUB").size());

        image.performClick();
        // The click callback and its tracker request can come after performClick returns, hence
        // the wait for both.
        waitFor(() -> events.size() == 3 && requests(start, "/track/click?ad=bn-4001").size() == 1);
        assertEquals("clicked", events.get(2));
    }
}
