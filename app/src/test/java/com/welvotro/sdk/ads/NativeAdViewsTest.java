package com.welvotro.sdk.ads;

import static com.chestnutwy.AdJobs.loadNative;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's native ad views, given ads of two networks in turn (the union slot, then AdMob): a media view and an
 * AdChoices view show the view of the ad set last, and again after a null ad has hidden them.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewsTest {

    @Test
    public void viewsShowOnlyTheAdSetLast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Order matters: the union ad is set on the views first and the AdMob ad last.
        NativeAd union = loadNative("UNION_PUB");
        NativeAd admob = loadNative("NET_NATIVE_PUB");
        // the union ad carries no AdChoices size
        assertEquals(0, union.getNativeAdAssets().getAdChoicesWidth());
        assertEquals(0, union.getNativeAdAssets().getAdChoicesHeight());

        MediaView media = new MediaView(RuntimeEnvironment.getApplication());
        AdChoicesView choices = new AdChoicesView(RuntimeEnvironment.getApplication());
        union.setMediaView(media);
        union.setAdChoicesView(choices);
        admob.setMediaView(media);
        admob.setAdChoicesView(choices);
        // Each ad adds its own child to the shared view, so there are two children and only the
        // one of the ad set last is visible.
        assertEquals(List.of(false, true), shown(media));
        assertEquals(List.of(false, true), shown(choices));

        // A null ad hides the children but keeps them, so the list below still has two entries.
        media.setNativeAd(null);
        choices.setNativeAd(null);
        assertEquals(List.of(false, false), shown(media));
        admob.setMediaView(media);
        admob.setAdChoicesView(choices);
        // Setting the AdMob ad again shows its child once more and adds no third child.
        assertEquals(List.of(false, true), shown(media));
        assertEquals(List.of(false, true), shown(choices));
    }

    /** Whether each child of the view, in the order added, is visible. */
    private static List<Boolean> shown(ViewGroup view) {
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            shown.add(view.getChildAt(i).getVisibility() == View.VISIBLE);
        }
        return shown;
    }
}
