/*
 * Builds one tracking event per call and hands it to StatLogger.logEvent. Each method fills either
 * a TrackEvent or a TrackEventExt with a fixed or caller-given name, plus some of the source,
 * label, value, extra, id, message or code fields. Two helpers map integer modes to short text
 * labels, and shakeModeLabel feeds reportShake. reportSlip turns a mode into a message event
 * through reportMessage. The class keeps no state, so the methods do not depend on one another's
 * call order.
 */
package com.solrorex.report;

import com.solrorex.bean.TrackEvent;
import com.solrorex.bean.TrackEventExt;
import com.solrorex.stat.StatLogger;

import java.util.ArrayList;
import java.util.List;

public class EventReporter {
    /**
     * The method text goes into source, the same slot that reportMessage and reportClick use, so
     * in the logged event only the name tells these three apart.
     */
    public static void reportLog(String eventName, String method) {
        TrackEvent event = new TrackEvent();
        event.name = eventName;
        event.source = method;
        StatLogger.logEvent(event);
    }

    /**
     * Unlike the TrackEvent methods, the result code is carried in label, not source.
     */
    public static void reportStatus(String eventName, String resultCode) {
        TrackEventExt event = new TrackEventExt();
        event.name = eventName;
        event.label = resultCode;
        StatLogger.logEvent(event);
    }

    public static void reportMessage(String eventName, String message) {
        TrackEvent event = new TrackEvent();
        event.name = eventName;
        event.source = message;
        StatLogger.logEvent(event);
    }

    public static void reportClick(String eventName, String source) {
        TrackEvent event = new TrackEvent();
        event.name = eventName;
        event.source = source;
        StatLogger.logEvent(event);
    }

    /**
     * The number itself becomes the event name through string concatenation, so 2.5 logs an event
     * named "2.5", and label is always "0".
     */
    public static void reportValue(double value) {
        TrackEventExt event = new TrackEventExt();
        event.name = value + "";
        event.label = "0";
        StatLogger.logEvent(event);
    }

    public static void reportUpdateDialog(String updateResult) {
        TrackEventExt event = new TrackEventExt();
        event.name = "update_dialog";
        event.value = updateResult;
        StatLogger.logEvent(event);
    }

    /**
     * Only the name is set, and the flag picks one of two names.
     */
    public static void reportOpenStatus(boolean isShakeOn) {
        TrackEventExt event = new TrackEventExt();
        event.name = isShakeOn ? "open_status" : "close_status";
        StatLogger.logEvent(event);
    }

    public static void reportStartClient() {
        TrackEventExt event = new TrackEventExt();
        event.name = "start_client";
        StatLogger.logEvent(event);
    }

    /**
     * The time goes into value as decimal text, so 1500 becomes "1500".
     */
    public static void reportInitSdk(long time) {
        TrackEventExt event = new TrackEventExt();
        event.name = "init_sdk";
        event.value = time + "";
        StatLogger.logEvent(event);
    }

    public static void reportMustInstall() {
        TrackEvent event = new TrackEvent();
        event.name = "must_install";
        StatLogger.logEvent(event);
    }

    public static void reportMustInstallAppear(boolean isAppear) {
        TrackEventExt event = new TrackEventExt();
        event.name = isAppear ? "must_install_appear" : "must_install_disappear";
        StatLogger.logEvent(event);
    }

    /**
     * The label comes from shakeModeLabel: mode 1 gives "lock", 2 gives "black", and 3 or any
     * other mode gives "open".
     */
    public static void reportShake(boolean isOpen, int mode) {
        TrackEventExt event = new TrackEventExt();
        event.name = isOpen ? "shake_open" : "shake_close";
        event.label = shakeModeLabel(mode);
        StatLogger.logEvent(event);
    }

    /**
     * The list is copied before iteration, and a null list throws NullPointerException in the
     * ArrayList constructor. Every sample is followed by "|", so [1.0, 2.5] gives "1.0|2.5|" with
     * a trailing separator, and an empty list gives "".
     */
    public static void reportShakeFrequency(List<Double> frequency) {
        List<Double> samples = new ArrayList<Double>(frequency);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < samples.size(); i++) {
            builder.append(samples.get(i)).append("|");
        }

        TrackEventExt event = new TrackEventExt();
        event.name = "shake_frequency";
        event.value = builder.toString();
        StatLogger.logEvent(event);
    }

    /**
     * Modes 0 to 4 map to fixed labels, and any other mode returns the default "0". That is the
     * same text as mode 2, so the result cannot tell mode 2 apart from an unknown mode.
     */
    public static String modeLabel(int mode) {
        String result = "0";

        switch (mode) {
            case 0:
                result = "1min";
                break;
            case 1:
                result = "30s";
                break;
            case 2:
                result = "0";
                break;
            case 3:
                result = "flash";
                break;
            case 4:
                result = "sos";
                break;
        }
        return result;
    }

    /**
     * The default "open" covers mode 3, mode 0 and every other unlisted value.
     */
    public static String shakeModeLabel(int mode) {
        String result = "open";

        switch (mode) {
            case 1:
                result = "lock";
                break;
            case 2:
                result = "black";
                break;
            case 3:
                result = "open";
                break;
        }
        return result;
    }

    /**
     * Modes 0, 1, 3 and 4 each log a message event with a null source. Mode 2 and any unlisted
     * mode log nothing.
     */
    public static void reportSlip(int mode) {
        switch (mode) {
            case 0:
                EventReporter.reportMessage("slip_1min", null);
                break;
            case 1:
                EventReporter.reportMessage("slip_30s", null);
                break;
            case 3:
                EventReporter.reportMessage("slip_flash", null);
                break;
            case 4:
                EventReporter.reportMessage("slip_sos", null);
                break;
        }
    }

    public static void reportCryptFailed() {
        TrackEventExt event = new TrackEventExt();
        event.name = "crypt_failed";
        StatLogger.logEvent(event);
    }

    public static void reportDecryptFailed() {
        TrackEventExt event = new TrackEventExt();
        event.name = "decrypt_failed";
        StatLogger.logEvent(event);
    }

    /**
     * The slot id is stored in label, and source is passed through unchanged.
     */
    public static void reportAdStart(String slot_id, String source) {
        TrackEventExt event = new TrackEventExt();
        event.name = "ad_start";
        event.source = source;
        event.label = slot_id;
        StatLogger.logEvent(event);
    }

    /**
     * Field layout: idCode goes to value, params to extra and slot_id to label. reportAdShow uses
     * the same layout.
     */
    public static void reportAdSuccess(String slot_id, String params, String source, String idCode) {
        TrackEventExt event = new TrackEventExt();
        event.name = "ad_success";
        event.value = idCode;
        event.source = source;
        event.label = slot_id;
        event.extra = params;
        StatLogger.logEvent(event);
    }

    /**
     * Same layout as reportAdSuccess, plus the error text in message and the numeric code as text,
     * so -1 becomes "-1".
     */
    public static void reportAdFail(String slot_id, String params, String source, String idCode, String errMsg, int code) {
        TrackEventExt event = new TrackEventExt();
        event.name = "ad_fail";
        event.source = source;
        event.label = slot_id;
        event.extra = params;
        event.value = idCode;
        event.message = errMsg;
        event.code = code + "";
        StatLogger.logEvent(event);
    }

    public static void reportAdShow(String slot_id, String params, String source, String idCode) {
        TrackEventExt event = new TrackEventExt();
        event.name = "ad_show";
        event.value = idCode;
        event.source = source;
        event.extra = params;
        event.label = slot_id;
        StatLogger.logEvent(event);
    }

    /**
     * Uses the base TrackEvent with its id field. The event type goes to source and the page goes
     * to extra.
     */
    public static void reportAdClick(String eventType, String fromPage, String id) {
        TrackEvent event = new TrackEvent();
        event.name = "ad_click";
        event.id = id;
        event.extra = fromPage;
        event.source = eventType;
        StatLogger.logEvent(event);
    }

    /**
     * Same field layout as reportAdClick, so only the event name differs between the two.
     */
    public static void reportAdClose(String eventType, String fromPage, String id) {
        TrackEvent event = new TrackEvent();
        event.name = "ad_close";
        event.id = id;
        event.extra = fromPage;
        event.source = eventType;
        StatLogger.logEvent(event);
    }
}
