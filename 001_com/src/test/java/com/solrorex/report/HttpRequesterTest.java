package com.solrorex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** HttpRequester's request bodies as they reach the stand-in server, and its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private static final String FEEDBACK = "http://api.torchapp.example/api/behavior.feedback.add";
    private static final String CHECK_UPDATE = "https://api.torchapp.example/api/op.rec.app.checkUpdate";
    private final String[] result = new String[1];

    /**
     * The test reads result[0] as soon as post() returns, so both callbacks must have run by then.
     * onSuccess must also run on the main looper.
     */
    private final HttpRequester.Callback callback = new HttpRequester.Callback() {
        @Override
        public void onSuccess(Map<String, Object> input, byte[] data) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            result[0] = "ok " + new String(data);
        }

        @Override
        public void onFail(Map<String, Object> input, int errCode) {
            result[0] = "fail " + errCode;
        }
    };

    @Test
    public void plainJsonIsSignedAndAServerRefusalFails() throws Exception {
        String content = UUID.randomUUID().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("qq", "9");
        HttpRequester.post(FEEDBACK, params, callback);
        // the server cannot open a body that is not encrypted
        assertEquals("fail -1", result[0]);

        JSONObject json = null;
        for (File f : new File(System.getProperty("stubserver.data"), "received").listFiles((d, n) -> n.endsWith(".bin"))) {
            String text = new String(Files.readAllBytes(f.toPath()));
            if (text.contains(content)) {
                json = new JSONObject(text);
            }
        }
        // The sign is the MD5 of the caller id, then each key=value in the order content, qq, then
        // the salt. %032x restores the leading zeros that BigInteger drops, so it is always 32
        // lowercase hex digits.
        String signed = "YOUR_CALLER_ID" + "content=" + content + "qq=9" + "YOUR_SIGN_SALT";
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes())));
        assertEquals(md5, json.getString("sign"));
        assertEquals(content, json.getJSONObject("data").getString("content"));

        // An empty URL is refused with IllegalArgumentException instead of being reported through
        // onFail.
        try {
            HttpRequester.post("", params, callback);
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void plainJsonWithAnEmptyListIsSent() {
        Map<String, Object> params = new HashMap<>();
        params.put("versionCode", 1);
        // An empty list value must still give a body that the server accepts.
        params.put("ids", new ArrayList<Object>());
        HttpRequester.post(CHECK_UPDATE, params, callback);
        assertTrue(result[0], result[0].startsWith("ok "));
    }
}
