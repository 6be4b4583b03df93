/*
 * Loads native library "up" on first class use and exposes its three static native methods.
 */
package com.lorvalin.tools;

public class LTJ2secureUtil {
    static {
        System.loadLibrary("up");
    }
    public native static byte [] FH_Decrypt(byte[] data);
    public native static byte [] UP_crypt(byte[] data);
    public native static int Secure_Init(Object context);
}
