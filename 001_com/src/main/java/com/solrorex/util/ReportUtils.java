package com.solrorex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReportUtils {

    /** The time of a statistics record, as yyyyMMddHHmmss in local time. */
    public static String formatTimestamp(long millis) {
        // A new SimpleDateFormat on each call, since that class is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }
}
