package com.uc.crashsdk.b;

import java.io.File;

/**
 * Stand-in for the crash SDK's callback interface (com.uc.crashsdk.b.c). The stand-in calls a(File, String) after
 * it has written a crash log.
 */
public interface c {
    void a(boolean b);

    String a(String s);

    boolean a(String s, int i, int j);

    void a(File file, String s);
}
