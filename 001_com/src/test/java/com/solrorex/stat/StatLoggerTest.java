package com.solrorex.stat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solrorex.core.ResultDecoder;
import com.solrorex.report.EventReporter;
import com.solrorex.stat.container.ByteChunk;
import com.solrorex.stat.container.FileContainer;
import com.solrorex.stat.container.ListContainer;
import com.solrorex.stat.sender.StatSender;
import com.solrorex.task.TaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * App statistics as the app sends them: EventReporter events through StatLogger, gzipped and POSTed to the stand-in
 * collector, kept on disk under files/stat when the network is down or a send fails, and sent again by the idle timer.
 */
@RunWith(RobolectricTestRunner.class)
public class StatLoggerTest {
    private Context context;
    private File statDir;

    /**
     * Each test starts with the statistics directory under files/stat, which holds batches kept
     * after a failed send.
     */
    @Before
    public void setUp() throws Exception {
        // A new app process: the logger is built again on first use, from the config LTApplication gave init.
        Field f = StatLogger.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        context = RuntimeEnvironment.getApplication();
        statDir = new File(context.getFilesDir(), "stat");
    }

    /**
     * Proxy settings are JVM-wide, so they are cleared even after a failure; otherwise every later
     * test's requests would fail too.
     */
    @After
    public void tearDown() {
        failSends(false);
    }

    @Test
    public void eventsAreBatchedAndPostedToTheCollector() throws Exception {
        String id = UUID.randomUUID().toString();
        EventReporter.reportUpdateDialog(id);
        StatLogger.flush();
        String record = waitForRecord("value=" + id);
        // A record is backtick-separated key=value fields. It starts with lt, productid and the
        // time.
        assertTrue(record, record.startsWith("lt=event`productid=3001`t="));
        assertTrue(record, record.contains("`action=update_dialog`"));
    }

    /**
     * A kept file's name ends in _N.log, where N counts retries: _0 after the first failure, then
     * _1 and _2. If the send fails again after _2, the file is deleted and the batch is never
     * sent.
     */
    @Test
    public void failedSendIsKeptOnDiskAndSentAgainUpToThreeTimes() throws Exception {
        String sent = UUID.randomUUID().toString();
        failSends(true);
        EventReporter.reportUpdateDialog(sent);
        StatLogger.flush();
        File kept = waitForFile("_0.log");
        // The kept file must not hold the event text as plain bytes.
        assertFalse("kept obfuscated", new String(Files.readAllBytes(kept.toPath())).contains(sent));
        failSends(false);
        tick();
        waitForRecord("value=" + sent);
        // A successful resend removes its file, leaving statDir empty.
        waitUntil(() -> statDir.list().length == 0);

        String dropped = UUID.randomUUID().toString();
        failSends(true);
        EventReporter.reportUpdateDialog(dropped);
        StatLogger.flush();
        waitForFile("_0.log");
        tick();
        waitForFile("_1.log");
        tick();
        waitForFile("_2.log");
        tick();
        waitUntil(() -> statDir.list().length == 0);
    }

    @Test
    public void withoutNetworkBatchesGoToDiskUpToItsCap() throws Exception {
        // With no active network, every batch goes straight to disk.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // 400 events of 500 characters give about 200 KB of values, roughly twice the 100 KiB cap.
        String text = new String(new char[500]).replace('\0', 'x');
        for (int i = 0; i < 400; i++) {
            EventReporter.reportUpdateDialog(text);
        }
        StatLogger.flush();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        // Waiting for an idle pool makes sure no write is still running when the size is read.
        waitUntil(() -> size() > 100 * 1024 && pool.getActiveCount() == 0);
        // the cap is checked before each write, so one 10 KiB batch may pass it
        assertTrue("size " + size(), size() < 112 * 1024);
    }

    @Test
    public void aContainerWithNoContentDoesNotHoldUpTheQueue() throws Exception {
        // A FileContainer with no data whose path names a missing file has nothing to send. The
        // batch queued after it must still go out.
        StatSender sender = new StatSender(new ResultDecoder(), container -> { });
        String first = UUID.randomUUID().toString();
        String second = UUID.randomUUID().toString();
        FileContainer gone = new FileContainer(null);
        gone.setPath(new File(statDir, UUID.randomUUID() + "_0.log").getPath());
        // queued while the first one is being sent
        sender.accept(batch("lt=event`value=" + first + "`\n"));
        sender.accept(gone);
        sender.accept(batch("lt=event`value=" + second + "`\n"));
        waitForRecord("value=" + first);
        waitForRecord("value=" + second);
    }

    private static ListContainer batch(String text) {
        ListContainer container = new ListContainer();
        container.addChunks(Collections.singletonList(new ByteChunk(text.getBytes())));
        return container;
    }

    /**
     * Total bytes in statDir. It is 0 when the directory does not exist and listFiles returns
     * null.
     */
    private long size() {
        long size = 0;
        File[] files = statDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            size += files[i].length();
        }
        return size;
    }

    /** Makes every HTTP request fail, by a proxy that refuses connections. */
    public static void failSends(boolean fail) {
        if (fail) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** One period of the idle timer. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Matches only when exactly one file has the suffix. Two files with the same suffix keep it
     * waiting.
     */
    private File waitForFile(String suffix) throws Exception {
        File[] found = new File[1];
        waitUntil(() -> {
            File[] files = statDir.listFiles((d, n) -> n.endsWith(suffix));
            found[0] = files != null && files.length == 1 ? files[0] : null;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 s. Each round runs the main looper, so work posted
     * there can finish.
     */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The record that reached the stand-in collector with all the given texts. */
    public static String waitForRecord(String... texts) throws Exception {
        File dir = new File(System.getProperty("stubserver.data"), "collect");
        String[] found = new String[1];
        waitUntil(() -> {
            File[] files = dir.listFiles();
            for (int f = 0; files != null && f < files.length; f++) {
                try {
                    for (String line : Files.readAllLines(files[f].toPath())) {
                        if (java.util.Arrays.stream(texts).allMatch(line::contains)) {
                            found[0] = line;
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // a file still being written
                }
            }
            return false;
        });
        return found[0];
    }
}
