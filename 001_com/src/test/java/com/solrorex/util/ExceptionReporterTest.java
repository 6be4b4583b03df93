package com.solrorex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrorex.LTApplication;
import com.solrorex.stat.StatLoggerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * A Java exception given to LTApplication.reportCrash, as TorchController does for camera errors: sent to the
 * collector as an ErrorReport, encrypted by the security library.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReporterTest {

    @Test
    public void reportedExceptionReachesTheCollector() throws Exception {
        String message = UUID.randomUUID().toString();
        // The cause adds a second link, which gives erroChainNum=2. The tag "camera" leads the
        // error text.
        LTApplication.reportCrash("camera", new RuntimeException(message, new IllegalStateException()), (byte) 2);

        // The random message picks out this report among records left by other tests.
        JSONObject json = new JSONObject(StatLoggerTest.waitForRecord(message));
        assertEquals("flash_light_crash", json.getJSONObject("data").getString("type"));
        String report = json.getJSONObject("data").getString("fileContent");
        assertTrue(report, report.startsWith("productid=3001`time="));
        assertTrue(report, report.contains("`erroChainNum=2`type=2`sourceType=0`debug=2`error=camera: java.lang.RuntimeException: " + message));
    }
}
