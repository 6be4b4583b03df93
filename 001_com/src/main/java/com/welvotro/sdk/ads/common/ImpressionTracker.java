/*
 * Polls whether a view is on screen and calls a listener once the view has been seen on two checks
 * in a row. The class also carries static helpers for file sizes, recursive deletion, MD5 hex
 * digests and blank-string handling. startTracking posts an ImpressionChecker to a Handler, and
 * each run asks CommonUtils.checkImpression about the view, then either fires the listener or
 * reposts itself a second later. stopTracking removes the pending checker, and startTracking calls
 * it first so only one checker is scheduled at a time. The Handler is created with no Looper
 * argument, so it binds to the constructing thread's Looper and the checks run on that thread.
 */
package com.welvotro.sdk.ads.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welvotro.common.CommonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Tracks the visibility of a view once a second and reports an impression
 * when the view is visible on two consecutive checks.
 * Start with startTracking(), stop with stopTracking().
 */
public class ImpressionTracker {
    private View view;
    private ImpressionListener listener;
    private Handler handler;
    private ImpressionChecker checker;
    private Context context;

    public ImpressionTracker(Context context, View view, ImpressionListener listener) {
        this.listener = listener;
        handler = new Handler();
        this.context = context;
        this.view = view;
    }

    /**
     * Returns the total length in bytes of a file, or of every file under a directory, recursing
     * into subdirectories. A null or missing file gives 0, and a directory that cannot be listed
     * adds nothing.
     */
    public static long calculateSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                size = file.length();
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            size = size + calculateSize(files[i]);
                        } else {
                            size += files[i].length();
                        }
                    }
                }
            }
        }

        return size;
    }

    /**
     * encode string to the full md5 string hex
     *
     * @return encode string hex
     */
    public static String md5String(String plainText, int n) {
        // Hashes the UTF-8 bytes of plainText and returns the full 32-character lowercase hex
        // digest by calling md5Hex with 0. An empty string yields null, because md5Hex returns
        // null for empty input.
        String return32md5 = null;
        try {
            byte[] plainBytes = plainText.getBytes("UTF-8");
            return32md5 = md5Hex(plainBytes, 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return return32md5;
    }

    /**
     * Removes every whitespace character, not only the ends. A blank input, or one that is empty
     * once whitespace is gone, gives defaultString. Example: " a b " becomes "ab". A lone tab is
     * not blank to isBlank, but it is empty after replaceAll, so the second check returns
     * defaultString.
     */
    public static String trimOrDefault(String srcString, String defaultString) {
        if (isBlank(srcString)) {
            srcString = defaultString;
        }
        srcString = srcString.replaceAll("\\s", "");
        if (isBlank(srcString)) {
            srcString = defaultString;
        }
        return srcString;
    }

    /**
     * encode the byte[] to md5 string hex
     *
     * @param bytes byte[]
     * @param n     0 for the whole hex string, 1 to 4 for a part of it
     * @return String
     */
    public static String md5Hex(byte[] bytes, int n) {
        // Null or empty input, or n outside 0 to 4, leaves the result null.
        String hexMd5String = null;
        try {
            if (bytes != null && bytes.length != 0) {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(bytes);
                byte[] byteArray = messageDigest.digest();
                StringBuffer md5StrBuff = new StringBuffer();
                for (int i = 0; i < byteArray.length; i++) {
                    // Masking with 0xFF turns the signed byte into 0..255. A single hex digit gets
                    // a leading zero, so each byte gives exactly two characters and the 16-byte
                    // digest gives 32.
                    String temp = Integer.toHexString(byteArray[i] & 0xFF);
                    if (temp.length() == 1) {
                        md5StrBuff.append("0");
                    }
                    md5StrBuff.append(temp);
                }
                // n picks a slice of the 32 hex characters: 1 and 3 take 8 characters ending at
                // n*8, while 2 and 4 take 16. Example: n=3 gives substring(16, 24), and n=4 gives
                // substring(16, 32).
                switch (n) {
                    case 0:
                        hexMd5String = md5StrBuff.toString();
                        break;
                    case 1:
                    case 3:
                        hexMd5String = md5StrBuff.substring((n - 1) << 3, n << 3);
                        break;
                    case 2:
                    case 4:
                        hexMd5String = md5StrBuff.substring((n - 2) << 3, n << 3);
                        break;
                    default:
                        break;

                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return hexMd5String;
    }

    /**
     * 判断字是否为空字符串.
     */
    public static boolean isBlank(String s) {
        // Only the space character counts as blank, so a tab or newline makes the string
        // non-blank. Null and "" are blank.
        if (s != null) {
            for (int i = s.length() - 1; i >= 0; i--) {
                if (s.charAt(i) != ' ') {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Deletes a file or a whole directory tree depth-first, since a directory can only be deleted
     * once it is empty. An empty path gives false, and a path that does not exist gives true. The
     * first child that fails to delete stops the walk and returns false, leaving the rest in
     * place.
     */
    public static boolean deleteRecursively(String recursiveFilePath) {
        if (TextUtils.isEmpty(recursiveFilePath)) {
            return false;
        }
        File file = new File(recursiveFilePath);

        if (!file.exists()) {
            return true;
        }

        if (file.isFile()) {
            return file.delete();
        } else {
            try {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int index = 0; index < files.length; index++) {
                        boolean ret = deleteRecursively(files[index].getAbsolutePath());
                        if (!ret) {
                            return ret;
                        }
                    }
                }
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }


    /**
     * Always starts with a fresh checker, so the two-check count begins again from false.
     */
    public final void startTracking() {
        stopTracking();
        checker = new ImpressionChecker();
        handler.post(checker);
    }

    /**
     * Does nothing before the first startTracking, when checker is still null.
     */
    public final void stopTracking() {
        if (checker != null) {
            handler.removeCallbacks(checker);
        }
    }

    public interface ImpressionListener {
        void onImpression();
    }

    final class ImpressionChecker implements Runnable {

        /**
         * Result of the previous check. It starts false, so the first visible check can never fire
         * on its own.
         */
        private boolean impressed;

        @Override
        public final void run() {
            boolean isImpressed = CommonUtils.checkImpression(context, view);

            // Fire the impression once the view was visible on the previous check and still is
            if (isImpressed && impressed) {
                // Firing ends the polling, because this branch does not repost, so each
                // startTracking reports at most one impression. Example: views visible at 0 s and
                // 1 s fire at 1 s, while visible, hidden and visible checks at 0, 1 and 2 s fire
                // at 3 s only if the view is still visible then.
                if (listener != null) {
                    listener.onImpression();
                }
            } else {
                // remember this result and check again in a second
                impressed = isImpressed;
                handler.postDelayed(this, 1000);
            }
        }
    }
}
