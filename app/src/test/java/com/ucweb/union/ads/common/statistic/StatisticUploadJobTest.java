package com.ucweb.union.ads.common.statistic;

import static com.chestnutwy.AdJobs.received;
import static com.chestnutwy.AdJobs.recorder;
import static com.chestnutwy.AdJobs.requests;
import static com.chestnutwy.AdJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welvotro.sdk.ads.AdError;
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
import java.util.List;

/**
 * A native ad load that the DSP does not fill ends in the error callback; the plug-in's statistics
 * collect the load's events to a file, and when the write timer fires the file is uploaded, gzipped
 * and encrypted, to the global config's stat_url.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticUploadJobTest {
    /**
     * Passed to requests and received as the time to count from.
     */
    private final long start = System.currentTimeMillis();

    @Test
    public void noFillEndsInTheErrorCallbackAndItsEventsAreUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(app);
        ad.setAdListener(recorder(events));
        ad.loadAd(AdRequest.newBuilder().pub("NOFILL_PUB").build());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("error " + AdError.ERROR_CODE_NO_FILL), events);
        assertEquals(1, requests(start, "/newbee/ads?slot=NOFILL_PUB").size());

        // the load's events wait in the product file for the write timer
        final File product = new File(app.getFilesDir(), "work/product");
        // Both the slot's asid and the ad_error action must be in the file before the timer is
        // fired; otherwise the upload could leave out this load's events.
        waitFor(() -> read(product).contains("\"asid\":\"NOFILL_PUB\"") && read(product).contains("\"action\":\"ad_error\""));
        // Counted before the alarms fire, so the POST the timer causes is the one at index sent.
        final int sent = requests(start, "POST /stat").size();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm is fired, not only the write timer; the wait below needs only one
        // new POST.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            alarm.operation.send();
        }
        // The product file goes away and a new POST arrives; both are waited for, since neither
        // alone shows the upload was done.
        waitFor(() -> !product.exists() && requests(start, "POST /stat").size() > sent);

        // Index sent is the first POST after the alarms; indices 0 to sent-1 came before them.
        File upload = received(start, "POST /stat").get(sent);
        String head = read(upload);
        assertTrue(head, head.contains("Content-type: application/octet-stream"));
        // The request body is stored beside its head under the same name, ending .bin where the
        // head ends .txt.
        long size = new File(upload.getPath().replace(".txt", ".bin")).length();
        assertTrue(head.contains("Content-length: " + size));
        assertEquals(0, size % 16); // an AES block cipher's output
        // An empty body would also pass the check of 16 above, so size must be above 0 as well.
        assertTrue(size > 0);
    }

    /**
     * Gives "" for a missing or unreadable file, so a wait keeps polling while the file is not yet
     * written.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
