package com.solrorex.activity;

import static com.solrorex.TestDevice.click;
import static com.solrorex.TestDevice.flashMode;
import static com.solrorex.TestDevice.torchOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import com.chestnutwy.R;
import com.solrorex.TestDevice;
import com.solrorex.activity.base.LTBaseWebFragmentActivity;
import com.solrorex.config.AppPreferences;
import com.solrorex.report.EventReporter;
import com.solrorex.service.LTRemoteIntentService;
import com.solrorex.stat.StatLogger;
import com.solrorex.stat.StatLoggerTest;
import com.solrorex.util.RemoteConfig;
import com.solrorex.viewpager.LTViewPager;
import com.welvotro.sdk.SdkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

/** The torch screen as the launcher starts it: the torch, its modes, shake, the exits to other screens, back. */
@RunWith(RobolectricTestRunner.class)
public class LTMainActivityTest {
    private Context app;
    /**
     * Every test must call launch, because tearDown ends this controller and fails if it is null.
     */
    private ActivityController<LTMainActivity> torch;

    @After
    public void tearDown() {
        // the torch screen's timers and strobe threads end with it
        torch.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The mode is saved before the activity is built so that its first start reads it. This
     * returns after the 300 ms turn has run.
     */
    private LTMainActivity launch(int savedMode) {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setShiftMode(savedMode);
        prefs.save();
        torch = Robolectric.buildActivity(LTMainActivity.class).setup();
        LTMainActivity activity = torch.get();
        // the first start turns to the saved mode after 300 ms
        idle(300);
        return activity;
    }

    /**
     * idleFor runs tasks falling due within the span; the following idle runs whatever those tasks
     * posted for now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheTorchOnInTheSavedMode() {
        // the application's start ran to its last step, the ad SDK, after crash reporting and statistics
        assertTrue(new File(app.getApplicationInfo().dataDir, "HasStarted").exists());
        assertSame(app, StatLogger.getContext());
        assertSame(app, SdkApplication.getContext().getApplicationContext());
        assertEquals("YOUR_APP_KEY", SdkApplication.getInitParam().getAppKey());

        LTMainActivity activity = launch(1);
        LTViewPager pager = activity.findViewById(R.id.lt_vp_view_wheel);
        // A page is the saved mode plus one: mode 1 is page 2, mode 0 page 1, mode 4 page 5. Pages
        // 0 and 6 are the wrap-around ends.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(torchOn());
        assertTrue(activity.findViewById(R.id.lt_view_switch).isSelected());
    }

    @Test
    public void deviceWithoutFlashIsTold() {
        // This turns off the flash feature that TestDevice.setUp turned on, before launch, so the
        // first start sees no flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        launch(2);
        assertNull(flashMode());
        assertEquals(app.getString(R.string.lt_hint_device_have_not_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchTurnsTheTorchOffAndOn() {
        LTMainActivity activity = launch(2);
        // Up while already on keeps the torch on. A second down is not a toggle and stays off;
        // only the switch itself turns it on again.
        click(activity, R.id.lt_view_switch_up);
        assertTrue(torchOn());
        click(activity, R.id.lt_view_switch_down);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(activity.findViewById(R.id.lt_view_switch).isSelected());
        click(activity, R.id.lt_view_switch_down);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        click(activity, R.id.lt_view_switch);
        assertTrue(torchOn());
    }

    @Test
    public void modesBySwipeAndByTheStrip() throws Exception {
        LTMainActivity activity = launch(2);
        LTViewPager pager = activity.findViewById(R.id.lt_vp_view_wheel);
        // a swipe to page 1 is the 1 min torch
        pager.setCurrentItem(1);
        // 59 s, then 1 s more, brackets the one-minute limit: still on just before it, camera
        // released at 60 s.
        idle(59000);
        assertTrue(torchOn());
        idle(1000);
        assertNull(flashMode());
        // The swipe to page 1 also saved mode 0.
        assertEquals(0, AppPreferences.getInstance(app).getShiftMode());

        click(activity, R.id.lt_view_switch_up);
        click(activity, R.id.lt_indicator_mode_flash);
        assertEquals(4, pager.getCurrentItem());
        // the strobe turns the torch off and on every 500 ms
        int changes = 0;
        String last = flashMode();
        // 40 steps of 50 ms cover 2 s. A change every 500 ms gives about 4; 3 to 5 allows for
        // where the steps fall against the strobe's phase.
        for (int i = 0; i < 40; i++) {
            idle(50);
            changes += last.equals(flashMode()) ? 0 : 1;
            last = flashMode();
        }
        assertTrue(changes >= 3 && changes <= 5);

        // SOS runs its pattern on its own thread: off for 600 ms, then on
        click(activity, R.id.lt_indicator_mode_sos);
        assertEquals(5, pager.getCurrentItem());
        // A real-time deadline of 3 s, because the SOS thread runs outside the paused main looper
        // and has to be polled.
        long end = System.nanoTime() + 3_000_000_000L;
        boolean wasOff = false;
        boolean onAfterOff = false;
        while (!onAfterOff && System.nanoTime() < end) {
            // Off must be seen before on; an on read before any off does not count.
            wasOff |= Camera.Parameters.FLASH_MODE_OFF.equals(flashMode());
            onAfterOff = wasOff && torchOn();
            Thread.sleep(5);
        }
        assertTrue(onAfterOff);
        click(activity, R.id.lt_indicator_time_short);
        assertEquals(2, pager.getCurrentItem());
        // The short timer is saved as mode 1, on page 2.
        assertEquals(1, AppPreferences.getInstance(app).getShiftMode());
    }

    @Test
    public void modePagerWrapsAround() {
        LTMainActivity activity = launch(4);
        LTViewPager pager = activity.findViewById(R.id.lt_vp_view_wheel);
        // past SOS comes the 1 min mode, before the 1 min mode comes SOS
        pager.setCurrentItem(6);
        // Lets the wrap jump happen before the page and saved mode are checked.
        idle(0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, AppPreferences.getInstance(app).getShiftMode());
        pager.setCurrentItem(0);
        idle(0);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(4, AppPreferences.getInstance(app).getShiftMode());
    }

    @Test
    public void shakeTogglesTheTorch() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Robolectric's sensor manager has no accelerometer until one is added. The shake setting
        // is saved before launch, so the start begins the service.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppPreferences.getInstance(app).setNeedOpenShake(true);
        LTMainActivity activity = launch(2);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LTRemoteIntentService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds one from the recorded
        // intent and delivers the start itself.
        ServiceController<LTRemoteIntentService> service = Robolectric.buildService(LTRemoteIntentService.class, start).create().startCommand(0, 1);
        assertTrue(torchOn());

        shake(shadowSensors);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(activity.findViewById(R.id.lt_view_switch).isSelected());
        shake(shadowSensors);
        assertTrue(torchOn());
        assertTrue(activity.findViewById(R.id.lt_view_switch).isSelected());

        // enabled again, then the service ends: no detector is left running
        service.withIntent(start).startCommand(0, 2).destroy();
        shake(shadowSensors);
        assertTrue(torchOn());
    }

    private static void shake(ShadowSensorManager sensors) throws InterruptedException {
        // the detector keeps its cool-down in wall-clock time
        Thread.sleep(RemoteConfig.getShakeCheckInterval() + 10);
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        // Sends matchCount + 1 events alternating in sign, each 1 above the threshold. With a
        // count of 3 that is four events: +, -, +, -.
        for (int i = 0; i <= RemoteConfig.getShakeMatchCount(); i++) {
            float a = (i % 2 == 0 ? 1 : -1) * (RemoteConfig.getShakeThreshold() + 1);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{a, 0, 0}).build());
        }
        idle(0);
    }

    @Test
    public void aTorchScreenOpenedAgainKeepsItsTorch() {
        launch(2);
        // 5 min on the first screen, then 6 min on the second, so anything the first screen left
        // scheduled gets time to fire while the second is checked.
        idle(5 * 60 * 1000);
        torch.pause().stop().destroy();
        LTMainActivity activity = launch(2);
        // the closed screen's auto-off does not reach the new screen's torch
        idle(6 * 60 * 1000);
        assertTrue(torchOn());
        assertTrue(activity.findViewById(R.id.lt_view_switch).isSelected());
    }

    @Test
    public void entriesOpenTheirScreens() {
        LTMainActivity activity = launch(2);
        click(activity, R.id.lt_view_setting);
        // Fragment id 3 is the settings screen and 1 the about screen.
        assertEquals(3, nextScreen(activity, LTDefaultFragmentActivity.class).getIntExtra("key_fragment_id", -1));
        click(activity, R.id.lt_tv_about_us);
        assertEquals(1, nextScreen(activity, LTDefaultFragmentActivity.class).getIntExtra("key_fragment_id", -1));

        click(activity, R.id.lt_tv_product_necessary);
        Intent web = nextScreen(activity, LTBaseWebFragmentActivity.class);
        assertEquals(RemoteConfig.getProductNecessaryUrl(), web.getStringExtra("url"));
        LTBaseWebFragmentActivity page = Robolectric.buildActivity(LTBaseWebFragmentActivity.class, web).setup().get();
        idle(0);
        WebView webView = page.findViewById(R.id.pp_browser_webview);
        assertEquals(RemoteConfig.getProductNecessaryUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Takes the next started activity off the queue, so each call checks a new start.
     */
    static Intent nextScreen(android.app.Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void backTwiceExits() throws Exception {
        LTMainActivity activity = launch(2);
        // A unique message, so that waitForRecord matches this test's record and not one left by
        // another test.
        String pending = "pending-" + UUID.randomUUID();
        EventReporter.reportMessage(pending, null);
        activity.onBackPressed();
        idle(0);
        assertEquals(app.getString(R.string.lt_hint_home_back_click_exit_process), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(torchOn());
        activity.onBackPressed();
        idle(0);
        assertTrue(activity.isFinishing());
        // Exiting releases the camera rather than only switching the flash off.
        assertNull(flashMode());
        // the statistics still pending are sent on exit
        StatLoggerTest.waitForRecord(pending);
    }
}
