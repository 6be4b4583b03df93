package com.ucweb.union.base.util;

/**
 * String helpers shared by the SDK.
 */
public final class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A null string becomes "".
     */
    public static String normalize(String s) {
        return s == null ? "" : s;
    }

    public static String orDefault(String s, String defaultValue) {
        // An empty string falls back to the default as well, not only null.
        return isEmpty(s) ? defaultValue : s;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null and "" are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 64-bit FNV-1a over the UTF-16 chars; stable across runs and processes.
     */
    public static long hash(String s) {
        long h = 0xcbf29ce484222325L;
        // Hashes UTF-16 chars, not UTF-8 bytes, so non-ASCII text hashes differently from
        // byte-based FNV-1a. The multiply wraps on overflow.
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder b = new StringBuilder(bytes.length * 2);
        for (byte x : bytes) {
            // The mask keeps a negative byte's sign bits out: -1 (0xff) gives "ff".
            b.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return b.toString();
    }
}
