package com.chestnutwy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.AdListener;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.NativeAd;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app's job tests share: waiting while the main looper runs, the requests that reached the stand-in server,
 * and an ad listener that records its events.
 */
public final class AdJobs {
    private AdJobs() {
    }

    /**
     * Waits up to 20 s. Element 1 of the stack trace is the caller, so the failure names the
     * caller's line, not this one.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!waitFor(condition, 20000)) {
            throw new AssertionError("timed out at line " + new Throwable().getStackTrace()[1].getLineNumber());
        }
    }

    /**
     * Returns false on timeout instead of throwing. Each round sleeps 20 ms of real time and
     * advances the main looper's clock by 50 ms, so delayed posts come due.
     */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    /** The request lines, kept by the stand-in server since the given time, that contain the text. */
    public static List<String> requests(long since, String part) {
        List<String> found = new ArrayList<>();
        for (File f : received(since, part)) {
            found.add(firstLine(f));
        }
        return found;
    }

    /** The header files of those requests, in the order received; the body is beside each, in .bin. */
    public static List<File> received(long since, String part) {
        List<File> found = new ArrayList<>();
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        // Sorting null would throw, so a missing directory becomes an empty array here too.
        Arrays.sort(files == null ? new File[0] : files); // numbered in the order received
        for (File f : files == null ? new File[0] : files) {
            // Only the .txt header files are listed. The time filter drops requests kept from
            // earlier tests.
            if (f.getName().endsWith(".txt") && f.lastModified() >= since && firstLine(f).contains(part)) {
                found.add(f);
            }
        }
        return found;
    }

    private static String firstLine(File f) {
        try {
            // The first line is the request line. An empty file makes get(0) throw, and the ""
            // returned matches no non-empty part.
            return Files.readAllLines(f.toPath()).get(0);
        } catch (Exception e) {
            return ""; // a file still being written
        }
    }

    /** A listener that adds each event to the list: clicked, closed, "error CODE", loaded, showed. */
    public static AdListener recorder(List<String> events) {
        return new AdListener() {
            public void onAdClicked(Ad ad) { events.add("clicked"); }
            public void onAdClosed(Ad ad) { events.add("closed"); }
            public void onAdError(Ad ad, AdError error) { events.add("error " + error.getErrorCode()); }
            public void onAdLoaded(Ad ad) { events.add("loaded"); }
            public void onAdShowed(Ad ad) { events.add("showed"); }
        };
    }

    /** A native ad of the placement, loaded: its only event is "loaded". */
    public static NativeAd loadNative(String pub) throws InterruptedException {
        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication());
        ad.setAdListener(recorder(events));
        ad.loadAd(AdRequest.newBuilder().pub(pub).build());
        // Fails on timeout. Exactly one "loaded" is required, so an error or a second event fails
        // too.
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        return ad;
    }
}
