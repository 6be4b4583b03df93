package com.ucweb.union.ads.newbee.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.util.Log;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.location.LocationProvider;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.net.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestBuilderTest {

    /**
     * Sizes: 20 data bytes plus the 16-byte header make 36, padded to 48. 15 bytes make 31, padded
     * to 32. 16 bytes make exactly 32, so a whole block of padding is added, giving 48.
     */
    @Test
    public void framesTheDataBehindALengthHeaderAndEncryptsItWithPadding() {
        // The first two inputs have the same length and differ only in their 20th byte. The third
        // is one byte longer.
        byte[] a = AdUtils.aesEncrypt("aaaaaaaaaaaaaaaaaaaa".getBytes());
        byte[] sameLength = AdUtils.aesEncrypt("aaaaaaaaaaaaaaaaaaab".getBytes());
        byte[] longer = AdUtils.aesEncrypt("aaaaaaaaaaaaaaaaaaaaa".getBytes());

        // 16 header bytes + 20 data bytes, padded to whole 16-byte blocks; a full block of padding when it fits exactly
        assertEquals(48, a.length);
        assertEquals(32, AdUtils.aesEncrypt(new byte[15]).length);
        assertEquals(48, AdUtils.aesEncrypt(new byte[16]).length);
        // the first block holds only the length: equal lengths give the same block, another length another
        assertArrayEquals(block(a, 0), block(sameLength, 0));
        assertFalse(Arrays.equals(block(a, 0), block(longer, 0)));
        // the data starts at byte 16: the second block is the first 16 data bytes, the third the rest
        assertArrayEquals(block(a, 1), block(sameLength, 1));
        // The 20th data byte sits at offset 16 + 19 = 35, in block 2, so only that block may
        // differ. Equal input gives equal bytes, which the body check below relies on.
        assertFalse(Arrays.equals(block(a, 2), block(sameLength, 2)));
    }

    @Test
    public void postsTheEncryptedJsonOfTheConfigToTheSlotUrl() throws Exception {
        AdUtils.init(RuntimeEnvironment.getApplication());
        // Without debug logging for this tag, the builder's JSON is not logged and lastLoggedJson
        // fails.
        ShadowLog.setLoggable("UNIONADS", Log.DEBUG);
        IpProvider ipProvider = ServiceLocator.get(IpProvider.class);
        // The URL and the client IP are read per slot id, from the keys slot_ and ip_ followed by
        // the id.
        ipProvider.putString("slot_s1", "http://dsp.example/newbee/ads?slot=s1");
        ipProvider.putString("ip_s1", "client-ip");
        AdConfig config = new AdConfig(new JSONObject("{\"slotId\":\"s1\",\"placement_id\":\"p1\",\"advertiser\":1}"));
        config.extras.put("channel", "from-extras");

        Request request = AdRequestBuilder.buildHalfScreenRequest(config);

        assertEquals("POST", request.method);
        assertEquals("http://dsp.example/newbee/ads?slot=s1", request.url);
        assertEquals("application/octet-stream", request.body.contentType.toString());
        // The body is encrypted, so the JSON is taken from the log. Encrypting it again must give
        // exactly the posted bytes.
        String json = lastLoggedJson();
        assertArrayEquals(AdUtils.aesEncrypt(json.getBytes()), request.body.content);
        JSONObject body = new JSONObject(json);
        assertEquals("p1", body.getString("asid"));
        assertEquals("client-ip", body.getString("ip"));
        assertEquals("json", body.getString("format_type"));
        assertEquals("half_screen", body.getString("adtype"));
        assertEquals(325, body.getInt("sdk_vc"));
        assertEquals(1, body.getInt("dsp_id"));
        assertEquals("from-extras", body.getString("channel"));
        // no latitude in the config or its extras: the device's location is sent
        assertEquals(LocationProvider.getInstance(RuntimeEnvironment.getApplication()).latitude, body.getString("latitude"));
    }

    private static String lastLoggedJson() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UNIONADS");
        // Newest first, so a message logged earlier in the same run is not taken.
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("[AdRequestPostBuilder]")) {
                return logs.get(i).msg.substring("[AdRequestPostBuilder]".length());
            }
        }
        throw new AssertionError("no request logged");
    }

    private static byte[] block(byte[] data, int n) {
        // Block n is bytes n*16 through n*16+15; block 2 is bytes 32 to 47.
        return Arrays.copyOfRange(data, n * 16, n * 16 + 16);
    }
}
