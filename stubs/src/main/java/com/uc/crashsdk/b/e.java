package com.uc.crashsdk.b;

/**
 * Stand-in for the crash SDK's report parameters (com.uc.crashsdk.b.e): version name, build type, build stamp,
 * written at the head of each crash log.
 */
public class e {
    public String a, b, c;
}
