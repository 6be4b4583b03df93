package com.uc.crashsdk.b;

/**
 * Stand-in for the crash SDK's log categories (com.uc.crashsdk.b.d): category 16 is a native crash, 32 a Java
 * crash, 1 an unexpected exit.
 */
public class d {
    public static boolean a(int category) {
        return category == 16;
    }

    public static boolean b(int category) {
        return category == 32;
    }

    public static boolean c(int category) {
        return category == 1;
    }
}
