package com.solrorex.fragment;

import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.requests;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.activity.LTDefaultFragmentActivity;
import com.solrorex.activity.LTMainActivity;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.CoverImageView;
import com.welvotro.sdk.ads.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads as the app shows them: host SDK → plug-in jar → mediation config → newbee adapter →
 * the stand-in DSP, its images and tracking URLs; and a CPT placement's preloaded ad, handed out on each get.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdJobsTest {
    /**
     * The two headlines the DSP may serve for YOUR_PUB_ID; which one is shown is not fixed.
     */
    private static final List<String> STOCK = List.of("Night Sky Atlas", "Trail Headlamp");
    /**
     * Requests received before this test began are left out.
     */
    private final long start = System.currentTimeMillis();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @Test
    public void torchScreenShowsTheAdAndTracksItsImpressionAndClick() throws Exception {
        Activity torch = Robolectric.buildActivity(LTMainActivity.class).setup().get();
        // Waits for the headline the DSP serves; text() reads the newest layout.
        waitFor(() -> text(torch, R.id.native_ad_headline).equals("Bright Camp Lantern"));
        assertEquals("Rechargeable lantern, 300 lumens, 40 hours of light.", text(torch, R.id.native_ad_content));
        assertEquals("Shop now", text(torch, R.id.native_ad_call_to_action));
        assertTrue(torch.findViewById(R.id.native_ad_headline).isShown());
        // the icon comes from the DSP's image server; the cover gets the ad's own media view
        waitFor(() -> requests(start, "/img?name=lantern-icon").size() == 1);
        waitFor(() -> ((ImageView) torch.findViewById(R.id.native_ad_logo)).getDrawable() instanceof BitmapDrawable);
        assertNotNull(coverView(torch));

        // the ad sits below the fold: the user scrolls down to it
        View ad = torch.findViewById(R.id.native_ad_headline);
        waitFor(() -> {
            // scrolled again while the screen's layout may still change
            for (View v = ad; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v instanceof ScrollView) {
                    ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
                }
            }
            return !requests(start, "/track/imp?ad=nb-1001").isEmpty();
        });
        // No click may be tracked before the tap.
        assertTrue(requests(start, "/track/click?ad=nb-1001").isEmpty());
        torch.findViewById(R.id.native_ad_call_to_action).performClick();
        waitFor(() -> !requests(start, "/track/click?ad=nb-1001").isEmpty());
        // the click reaches the screen's listener, which tracks it and asks for the next ad
        waitFor(() -> tracked("clicked YOUR_PUBLISHER_ID") == 1 && requests(start, "/newbee/ads?slot=YOUR_PUBLISHER_ID").size() == 2);
    }

    @Test
    public void settingsButtonsDeliverTheirAds() throws Exception {
        Activity settings = openSettings();
        // opening runs the sync get, which finds no ad yet and preloads behind; the preload button adds one
        click(settings, R.id.lt_tv_preload);
        // One ad request comes from the sync get's preload and one from the button, each with its
        // cover image.
        waitFor(() -> requests(start, "/newbee/ads?slot=YOUR_PUB_ID").size() == 2 && requests(start, "-cover&").size() == 2);
        click(settings, R.id.lt_tv_get_ad);
        waitFor(() -> tracked("loaded YOUR_PUB_ID") == 1);
        assertTrue(STOCK.contains(text(settings, R.id.native_ad_headline)));

        click(settings, R.id.lt_tv_load_ad);
        waitFor(() -> tracked("loaded YOUR_PUB_ID") == 2);
        assertEquals(1, shown(settings)); // the new ad's layout takes the last one's place
        assertTrue(STOCK.contains(text(settings, R.id.native_ad_headline)));
        // The load button makes the third ad request.
        assertEquals(3, requests(start, "/newbee/ads?slot=YOUR_PUB_ID").size());
        waitFor(() -> tracked("showed YOUR_PUB_ID") == 1);

        // the next settings screen's sync get takes the ad left in the cache at once and preloads behind it;
        // the ad stays the one shown, and its impression and click reach the screen's listener
        Activity again = openSettings();
        // The fourth request is the preload behind this screen's sync get.
        waitFor(() -> shown(again) == 1 && requests(start, "/newbee/ads?slot=YOUR_PUB_ID").size() == 4);
        String title = text(again, R.id.native_ad_headline);
        // nb-2001 serves the first headline in STOCK, nb-2002 the second.
        String id = title.equals(STOCK.get(0)) ? "nb-2001" : "nb-2002";
        waitFor(() -> tracked("showed YOUR_PUB_ID") == 2 && !requests(start, "/track/imp?ad=" + id).isEmpty());
        again.findViewById(R.id.native_ad_call_to_action).performClick();
        waitFor(() -> tracked("clicked YOUR_PUB_ID") == 1);
        assertEquals(1, requests(start, "/track/click?ad=" + id).size());

        // with an ad preloaded again, a screen the user leaves at once: the ad its sync get takes arrives
        // after the screen is gone
        int covers = requests(start, "-cover&").size();
        click(again, R.id.lt_tv_preload);
        waitFor(() -> requests(start, "-cover&").size() > covers);
        int asked = requests(start, "/newbee/ads?slot=YOUR_PUB_ID").size();
        // Taken from create to destroy at once, without settling, so the sync get's ad can only
        // arrive afterwards.
        Robolectric.buildActivity(LTDefaultFragmentActivity.class, settingsIntent()).create().start().resume().pause().stop().destroy();
        waitFor(() -> requests(start, "/newbee/ads?slot=YOUR_PUB_ID").size() > asked);
        // Runs the work posted for the destroyed screen inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cptPlacementHandsOutItsPreloadedAdOnEachGet() throws Exception {
        List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(recorder(events));
        ad.preLoadAd(AdRequest.newBuilder().pub("CPT_PUB").pic(false).build());
        // the brand ad's images are fetched once it is in the CPT cache
        waitFor(() -> !requests(start, "/img?name=harbor-cover").isEmpty());
        ad.getAd(AdRequest.newBuilder().pub("CPT_PUB").pic(false).build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals("Harbor Lighthouse Lamp", ad.getNativeAdAssets().getTitle());
        // it stays cached: the sync get takes it again
        NativeAd again = NativeAd.getNativeAdSync(RuntimeEnvironment.getApplication(),
                AdRequest.newBuilder().pub("CPT_PUB").pic(false).build());
        assertEquals("Harbor Lighthouse Lamp", again.getNativeAdAssets().getTitle());
    }

    /** How often the screens' ad tracker logged the event. */
    private static long tracked(String event) {
        // Counts log messages that begin with the event, so "loaded X" also matches longer
        // messages that start with it.
        return ShadowLog.getLogsForTag("EventTracker").stream().filter(l -> l.msg.startsWith(event)).count();
    }

    private static Activity openSettings() {
        return Robolectric.buildActivity(LTDefaultFragmentActivity.class, settingsIntent()).setup().get();
    }

    private static Intent settingsIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LTDefaultFragmentActivity.class);
        // Fragment id 3 opens the screen these tests call settings.
        intent.putExtra("key_fragment_id", 3);
        return intent;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many ad layouts the screen holds. */
    private static int shown(Activity activity) {
        return views(activity, R.id.native_ad_headline).size();
    }

    /**
     * Breadth-first over the whole tree, hidden views included. findViewById would return only the
     * first match.
     */
    private static List<View> views(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        List<View> stack = new ArrayList<>();
        stack.add(activity.getWindow().getDecorView());
        while (!stack.isEmpty()) {
            View v = stack.remove(0);
            if (v.getId() == id) {
                found.add(v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    stack.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return found;
    }

    /** The text of the newest view with the id: each loaded ad is bound to a newly inflated layout. */
    private static String text(Activity activity, int id) {
        List<View> found = views(activity, id);
        // An empty string when there is no such view, so a waitFor keeps polling instead of
        // throwing.
        return found.isEmpty() ? "" : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    /**
     * The ad's media view sits somewhere inside native_ad_image. Null when no CoverImageView is
     * found under it.
     */
    private static CoverImageView coverView(Activity activity) {
        View media = activity.findViewById(R.id.native_ad_image);
        List<View> stack = new ArrayList<>();
        stack.add(media);
        while (!stack.isEmpty()) {
            View v = stack.remove(0);
            if (v instanceof CoverImageView) {
                return (CoverImageView) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    stack.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }
}
