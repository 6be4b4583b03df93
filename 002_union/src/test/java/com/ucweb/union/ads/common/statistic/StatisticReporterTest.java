package com.ucweb.union.ads.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;
import com.ucweb.union.ads.common.statistic.log.StatEvent;
import com.ucweb.union.base.service.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticReporterTest {
    /**
     * The test server writes each request it received as a file in this directory.
     */
    private static final File RECEIVED = new File(System.getProperty("stubserver.data"), "received");
    // marks this run's uploads among all that the shared server keeps
    private static final String RUN = "run=" + System.nanoTime();

    public static class TestStatEvent extends StatisticCache {
        TestStatEvent() {
            super("EVTest", 1, 1);
        }

        @Override
        public String getName() {
            return "EVTest";
        }

        @Override
        public Class<? extends StatisticItem> getItemClass() {
            return StatisticItem.class;
        }
    }

    @Test
    public void writesEventsToFilesAndUploadsThemInBatchesThenDeletesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdUtils.init(app);
        ServiceLocator.get(GlobalConfig.class).putString("stat_url", "http://logserver.insight.ucweb.com/stat?" + RUN);
        final File stash = new File(app.getFilesDir(), "stash");
        // Events being collected for EVTest are written here before they are rolled into the
        // stash.
        final File work = new File(app.getFilesDir(), "work/EVTest");
        stash.mkdirs();
        // files an earlier run rolled: 300 KB each, so a batch (up to 512 KB and the file that passes it) holds two
        for (int i = 0; i < 3; i++) {
            byte[] line = new byte[300 * 1024];
            Arrays.fill(line, (byte) 'a');
            try (FileOutputStream out = new FileOutputStream(new File(stash, "EVTest_old" + i))) {
                out.write(line);
            }
        }

        StatisticReporter.INSTANCE.registerClass("EVTest", TestStatEvent.class);
        // The first event loads the reporter's cache, which sends the stashed files.
        AdUtils.peg("EVTest", new StatEvent().put("ev_ac", "first"));

        // loading hands the old files to the uploader: two POSTs, and the files go once the server took them
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // All the old files are gone, and the new event has reached the work file.
                return stashed(stash).length == 0 && work.exists();
            }
        });
        // The first batch is 300 + 300 = 600 KB, passing 512 at the second file, and the third
        // file makes the second batch.
        assertEquals(2, uploads());
        assertTrue(AdUtils.readFile(work).contains("\"ev_ac\":\"first\""));

        // an event that asks to be rolled at once is sent at once; a failed upload keeps its file
        ServiceLocator.get(GlobalConfig.class).putString("stat_url", "http://logserver.insight.ucweb.com/nowhere?" + RUN);
        StatEvent now = new StatEvent().put("ev_ac", "now");
        // Rolls the work file into the stash and uploads it right away.
        now.forceRoll(true);
        AdUtils.peg("EVTest", now);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Three uploads recorded and the uploader off the event bus mean the failed
                // attempt has ended.
                return uploads() == 3 && !StatisticReporter.INSTANCE.eventBus.isRegistered(StatisticReporter.INSTANCE.uploader);
            }
        });
        // Only the rolled file that failed is left; the old ones went in the first uploads.
        assertEquals(1, stashed(stash).length);
        assertTrue(AdUtils.readFile(stashed(stash)[0]).contains("\"ev_ac\":\"now\""));
        // The work file was rolled away and nothing has been written to it since.
        assertFalse(work.exists());
    }

    private static File[] stashed(File stash) {
        return stash.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("EVTest_");
            }
        });
    }

    private static int uploads() throws Exception {
        int n = 0;
        for (File file : RECEIVED.listFiles()) {
            // An upload counts only as a .txt record of a POST to the log host with this run's
            // marker. The newline keeps a marker like "run=12" from matching "run=123".
            if (file.getName().contains("-logserver.insight.ucweb.com-") && file.getName().endsWith(".txt")
                    && AdUtils.readFile(file).startsWith("POST /") && AdUtils.readFile(file).contains(RUN + "\n")) {
                n++;
            }
        }
        return n;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 200 × 50 ms, about 10 s. The final check fails the test with the
        // condition's last value.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
