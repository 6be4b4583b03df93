package com.welvotro.statlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solrorex.stat.StatLoggerTest;
import com.welvotro.bean.LTBaseStatics;
import com.welvotro.bean.LTInfo;
import com.welvotro.controller.LTStatCodecTool;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ad SDK's statistics as ULinkAdSdk.statLog sends them: LTStatLogger.logImmediately to the collector, through the
 * one logger of this app (its start may have built it already; each test class runs in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class LTStatLoggerTest {
    /**
     * Callbacks come from the sender's thread, so adds synchronize on the list.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final LTOnSendCompletedCallback callback = new LTOnSendCompletedCallback() {
        @Override
        public void onSendCompleted(boolean result, int size) {
            synchronized (results) {
                results.add(result);
            }
        }
    };

    @Test
    public void logImmediatelyReachesTheCollectorAndCallsBackOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A random pub picks this record out from the app's own records sent in the same run.
        String pub = UUID.randomUUID().toString();
        LTInfo info = new LTInfo("flashad", "get_ad");
        info.put("pub", pub);
        LTStatLogger.logImmediately(context, info, callback);

        String record = StatLoggerTest.waitForRecord(pub);
        // Records are backtick-separated key=value pairs, with t added after the fields that were
        // put.
        assertTrue(record, record.startsWith("lt=flashad`action=get_ad`pub=" + pub + "`t="));
        StatLoggerTest.waitUntil(() -> results.size() >= 1);
        assertEquals("[true]", results.toString());

        // a list of records of one type is sent as one batch, so its callback is called once
        List<LTBaseStatics> list = new ArrayList<>();
        list.add(new LTInfo("flashad", "list_send"));
        LTStatLogger.logImmediately(context, list, callback);
        // The single record sent after the list signals that the list's batch is done. The
        // assertion below then expects exactly one more result.
        AtomicBoolean after = new AtomicBoolean();
        LTStatLogger.logImmediately(context, new LTInfo("flashad", "after_list"), (result, size) -> after.set(true));
        StatLoggerTest.waitUntil(after::get);
        assertEquals("[true, true]", results.toString());

        // With no network the batch goes to the "wa" disk cache and the caller hears of the failure, whether the sender
        // sees that there is no connection or sends it anyway, after a send of the app's own, and fails.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Makes sends fail too, in case the sender tries to send despite having no network.
        StatLoggerTest.failSends(true);
        LTStatLogger.logImmediately(context, new LTInfo("flashad", "ad_send"), callback);
        // (the app's own flash-ad statistics may be cached beside it)
        File dir = new File(context.getFilesDir(), "adsstat");
        // Waits for both the failure callback and the cached file, since either may come first.
        StatLoggerTest.waitUntil(() -> results.size() >= 3 && cached(dir, "lt=flashad`action=ad_send`"));
        assertEquals("[true, true, false]", results.toString());
    }

    /** A batch in the cache directory, as the logger's codec reads it back. */
    private static boolean cached(File dir, String start) {
        File[] files = dir.listFiles((d, n) -> n.endsWith("_0.log"));
        // An IOException ends the whole scan with false, and waitUntil simply calls again.
        try {
            for (int i = 0; files != null && i < files.length; i++) {
                byte[] bytes = Files.readAllBytes(files[i].toPath());
                // The prefix is checked on the array after decode, not on decode's return value.
                new LTStatCodecTool().decode(bytes);
                if (new String(bytes).startsWith(start)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // a file that was renamed meanwhile
        }
        return false;
    }
}
