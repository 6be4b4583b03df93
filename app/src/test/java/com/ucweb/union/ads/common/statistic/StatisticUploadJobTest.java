package com.ucweb.union.ads.common.statistic;

import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.AdListener;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plug-in's statistics: a native ad load's events are collected to a file, and when the write
 * timer fires the file is uploaded, gzipped and encrypted, to the global config's stat_url.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticUploadJobTest {
    private final long start = System.currentTimeMillis();

    @Test
    public void adLoadEventsAreUploadedToTheStatUrl() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(app);
        ad.setAdListener(new AdListener() {
            public void onAdClicked(Ad ad) { }
            public void onAdClosed(Ad ad) { }
            public void onAdError(Ad ad, AdError error) { events.add("error " + error.getErrorCode()); }
            public void onAdLoaded(Ad ad) { events.add("loaded"); }
            public void onAdShowed(Ad ad) { }
        });
        ad.loadAd(AdRequest.newBuilder().pub("NOFILL_PUB").build());
        waitFor(() -> !events.isEmpty());

        // the load's events wait in the product file for the write timer
        final File product = new File(app.getFilesDir(), "work/product");
        waitFor(() -> read(product).contains("\"asid\":\"NOFILL_PUB\"") && read(product).contains("\"action\":\"ad_error\""));
        final int sent = requests("POST /stat").size();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            alarm.operation.send();
        }
        waitFor(() -> !product.exists() && requests("POST /stat").size() > sent);

        File upload = requests("POST /stat").get(sent);
        String head = read(upload);
        assertTrue(head, head.contains("Content-type: application/octet-stream"));
        long size = new File(upload.getPath().replace(".txt", ".bin")).length();
        assertTrue(head.contains("Content-length: " + size));
        assertEquals(0, size % 16); // an AES block cipher's output
        assertTrue(size > 0);
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    /** This test's requests (header files, in order) whose first line starts with the text. */
    private List<File> requests(String part) {
        List<File> found = new ArrayList<>();
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        Arrays.sort(files); // numbered in the order received
        for (File f : files) {
            if (f.getName().endsWith(".txt") && f.lastModified() >= start && read(f).startsWith(part)) {
                found.add(f);
            }
        }
        return found;
    }

}
