package com.ucweb.union.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.service.ServiceLocator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdUtilsTest {

    @Test
    public void unionSlotRequestsCarryThePlacementDeviceAndAdType() throws Exception {
        AdUtils.init(RuntimeEnvironment.getApplication());
        // The IP is stored under "ip_" plus the slot id, and it is what the ip parameter carries.
        ServiceLocator.get(IpProvider.class).putString("ip_s1", "client-ip");
        AdConfig config = new AdConfig(new JSONObject("{\"slotId\":\"s1\",\"placement_id\":\"p1\"}"));

        Uri banner = Uri.parse(AdUtils.buildBannerRequest(config).url);
        // Clearing the query compares only the scheme, host and path.
        assertEquals("http://slot.union.ucweb.com/index.php", banner.buildUpon().clearQuery().build().toString());
        assertEquals("client-ip", banner.getQueryParameter("ip"));
        assertEquals("p1", banner.getQueryParameter("pub"));
        assertEquals("p1", banner.getQueryParameter("pubkey"));
        assertEquals("json", banner.getQueryParameter("format_type"));
        assertEquals(String.valueOf(AppInfo.getVersionCode()), banner.getQueryParameter("versioncode"));
        // Follows the locale of the test runtime.
        assertEquals("en-US", banner.getQueryParameter("m_os_language"));
        assertEquals("banner", banner.getQueryParameter("adtype"));

        // the config server may name another slot server for the slot
        ServiceLocator.get(GlobalConfig.class).putString("umeng_s1", "http://slot.union.ucweb.com/other.php");
        Uri interstitial = Uri.parse(AdUtils.buildInterstitialRequest(config).url);
        assertEquals("/other.php", interstitial.getPath());
        assertEquals("half_screen", interstitial.getQueryParameter("adtype"));

        // The count and the position argument come back as req_num and gpid.
        Uri nativeAd = Uri.parse(AdUtils.buildNativeRequest(config, 1, "pos9").url);
        assertEquals("native", nativeAd.getQueryParameter("adtype"));
        assertEquals("pos9", nativeAd.getQueryParameter("gpid"));
        assertEquals(AdUtils.generateUserHash(), nativeAd.getQueryParameter("deviceid"));
        assertEquals("1", nativeAd.getQueryParameter("req_num"));
        assertEquals("35", nativeAd.getQueryParameter("os_version"));
    }

    @Test
    public void constructUsesTheConstructorOfTheGivenTypes() {
        // The constructor is found by the given parameter types, here StringBuilder(String).
        assertEquals("ab", AdUtils.construct("java.lang.StringBuilder", new Class<?>[]{String.class}, "ab").toString());
    }

    @Test
    public void theBroadcastAlarmFiresAfterTheGivenDelay() {
        AdUtils.init(RuntimeEnvironment.getApplication());
        // The receiver's action matches the intent's, so the alarm reaches it.
        AdUtils.scheduleForBroadcast(5000, new Intent("test.ALARM"), new AlarmTicker.AbstractAlarmReceiver("test.ALARM") {
            @Override
            protected void onAlarm() {
            }
        });
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The runner's clock stands still, so the trigger time is exactly elapsed realtime plus
        // the 5000 ms delay.
        assertEquals(SystemClock.elapsedRealtime() + 5000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
