package com.solrorex.crash;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrorex.TestDevice;
import com.solrorex.activity.LTMainActivity;
import com.solrorex.stat.StatLogger;
import com.solrorex.stat.StatLoggerTest;
import com.solrorex.util.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Crash reporting as the app runs it: CrashReporter.init at start (LTApplication), a Java crash caught by the crash
 * SDK, and on the next start flushCrashes reports the crash state to the collector and lets the SDK upload its log;
 * a start after a normal exit (back twice on the torch screen) reports no crash.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @After
    public void tearDown() {
        // Removes the handler the reporter installed, so later tests do not route uncaught
        // exceptions into it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void previousCrashIsReportedAndItsLogUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        restart(); // past the first launch
        TestDevice.setUp();
        ActivityController<LTMainActivity> torch = Robolectric.buildActivity(LTMainActivity.class).setup();
        // Back twice is the normal exit, so the following start has no crash to report.
        torch.get().onBackPressed();
        torch.get().onBackPressed();
        torch.pause().stop().destroy();
        restart();
        CrashReporter.getInstance().flushCrashes(); // reports nothing: the last run ended normally
        String message = UUID.randomUUID().toString();
        // Calls the installed handler directly instead of throwing, so the test thread survives
        // the simulated crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException(message));

        restart();
        CrashReporter.getInstance().flushCrashes();
        StatLogger.flush();
        // The record must carry this device's uuid and the foreground crash type. Fields are
        // separated by backticks.
        String record = StatLoggerTest.waitForRecord("uuid=" + DeviceInfo.getUuidMd5(context) + "`", "`crashType=fg_crash`");
        assertTrue(record, record.startsWith("lt=crash`"));
        // the normal exit's start, flushed in the same batch, sent no crash state
        for (File f : new File(System.getProperty("stubserver.data"), "collect").listFiles()) {
            for (String line : Files.readAllLines(f.toPath())) {
                assertTrue(line, !line.contains(DeviceInfo.getUuidMd5(context)) || !line.contains("_unexp`"));
            }
        }

        File dir = new File(System.getProperty("stubserver.data"), "crash");
        String[] log = new String[1];
        StatLoggerTest.waitUntil(() -> {
            // listFiles returns null until the directory exists.
            for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
                try {
                    String text = new String(Files.readAllBytes(f.toPath()));
                    if (text.contains(message)) {
                        log[0] = text;
                    }
                } catch (Exception e) {
                    // still being written
                }
            }
            return log[0] != null;
        });
        assertTrue(log[0], log[0].contains("country=CN") && log[0].contains("IllegalStateException: " + message));
    }

    /** The next start of the app process: a new reporter set up again by init(). */
    private static void restart() throws Exception {
        // Clearing the handler and both statics before init makes getInstance build a new
        // reporter, as a fresh process would.
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (String name : new String[]{"instance", "crashStateReported"}) {
            Field f = CrashReporter.class.getDeclaredField(name);
            f.setAccessible(true);
            // crashStateReported is reset to false and instance to null.
            f.set(null, name.equals("crashStateReported") ? (Object) false : null);
        }
        CrashReporter.getInstance().init();
    }
}
