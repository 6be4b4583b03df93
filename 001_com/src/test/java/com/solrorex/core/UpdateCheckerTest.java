package com.solrorex.core;

import static com.solrorex.TestDevice.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.TestDevice;
import com.solrorex.activity.LTMainActivity;
import com.solrorex.config.AppPreferences;
import com.solrorex.stat.StatLoggerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The update check from the torch screen against the stand-in server, the update dialog, download and install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateCheckerTest.FinishedDownloads.class)
public class UpdateCheckerTest {
    /**
     * Update responses are served from files in this directory, found through the stubserver.data
     * system property.
     */
    private final File served = new File(System.getProperty("stubserver.data"), "update");
    private Context app;
    private LTMainActivity torch;

    /** Robolectric's DownloadManager has no downloaded files; this one reports each download finished into FILE. */
    @Implements(DownloadManager.class)
    public static class FinishedDownloads extends ShadowDownloadManager {
        /**
         * Static because Robolectric creates shadow instances itself. setUp resets it to null, so
         * no download reads as finished until a test sets a file.
         */
        static File file;

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME});
            // With no file the cursor has no rows, meaning no finished download.
            if (file != null) cursor.addRow(new Object[]{DownloadManager.STATUS_SUCCESSFUL, file.getPath()});
            return cursor;
        }
    }

    @Before
    public void setUp() {
        TestDevice.setUp();
        FinishedDownloads.file = null;
        app = RuntimeEnvironment.getApplication();
        torch = Robolectric.buildActivity(LTMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Deleting the files after each test keeps one test's served version out of the next.
        new File(served, "app.properties").delete();
        new File(served, "app.apk").delete();
    }

    private void serve(int versionCode) throws Exception {
        served.mkdirs();
        Files.write(new File(served, "app.properties").toPath(),
                ("versionCode=" + versionCode + "\nversionName=1." + versionCode + "\nname=Torch\nupdateDes=Brighter SOS\n").getBytes());
        Files.write(new File(served, "app.apk").toPath(), new byte[]{1, 2, 3});
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        serve(5);
        click(torch, R.id.lt_tv_check_update);
        // The dialog appears asynchronously, so this polls rather than asserting right after the
        // click.
        StatLoggerTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lt_text_soft_update), shadowOf(dialog).getTitle().toString());
        assertEquals("Brighter SOS", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        StatLoggerTest.waitUntil(() -> shadowOf(downloads).getRequestCount() == 1);
        // The download id saved in preferences must be the id under which the request was queued.
        long id = AppPreferences.getInstance(app).getDownloadId();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals("https://api.torchapp.example/api/app.download", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("Download/com.chestnutwy_5_1.5.apk"));

        // the finished download is the app's package (the build's resource package): it goes to the installer
        FinishedDownloads.file = new File("target/resources.ap_");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        StatLoggerTest.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noNewerVersionOrNoNetworkIsToldInAToast() throws Exception {
        // versionCode 1 is not newer, so the check shows the toast and no dialog.
        serve(1);
        click(torch, R.id.lt_tv_check_update);
        StatLoggerTest.waitUntil(() -> app.getString(R.string.lt_text_toast_already_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // With no active network, the second check answers with its toast at once, so no wait is
        // needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(torch, R.id.lt_tv_check_update);
        assertEquals(app.getString(R.string.lt_text_toast_no_network), ShadowToast.getTextOfLatestToast());
    }
}
