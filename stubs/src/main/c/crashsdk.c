/* Stand-in for the crash SDK's native library libcrashsdk.so: keeps the exit state of a run in a
 * file. swapState writes the new state and returns the one the file held (0 when there is none). */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_uc_crashsdk_b_a_swapState(JNIEnv *env, jclass cls, jstring path, jint state) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int old = 0;
    FILE *f = fopen(p, "r");
    if (f) {
        if (fscanf(f, "%d", &old) != 1) old = 0;
        fclose(f);
    }
    f = fopen(p, "w");
    if (f) {
        fprintf(f, "%d\n", (int) state);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return old;
}
