/* Stand-in for the security library libup.so (com.lorvalin.tools.LTJ2secureUtil). Where the real
 * one encrypts, this one XORs every byte with 0x5A, a plain reversible transform that the stand-in
 * server (stubserver.Collect) undoes. Secure_Init only checks that it got a context. */
#include <jni.h>

static jbyteArray xor5a(JNIEnv *env, jbyteArray data) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    for (jsize i = 0; i < n; i++) b[i] ^= 0x5A;
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_lorvalin_tools_LTJ2secureUtil_FH_1Decrypt(JNIEnv *env, jclass cls, jbyteArray data) {
    return xor5a(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_lorvalin_tools_LTJ2secureUtil_UP_1crypt(JNIEnv *env, jclass cls, jbyteArray data) {
    return xor5a(env, data);
}

JNIEXPORT jint JNICALL Java_com_lorvalin_tools_LTJ2secureUtil_Secure_1Init(JNIEnv *env, jclass cls, jobject o) {
    return o != NULL ? 0 : -1;
}
