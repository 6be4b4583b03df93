package com.uc.crashsdk.b;

/**
 * Stand-in for the crash SDK's configuration (com.uc.crashsdk.b.b): the fields the app sets. The stand-in uses
 * s, the suffix of its log files.
 */
public class b {
    public String a, b, c, d, e, f;
    public int g, i, j, k;
    public boolean o, n, r, J, F;
    public String s = ".gz";
    public int t, u;
    public long v;
}
