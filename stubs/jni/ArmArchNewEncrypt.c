/*
 * Stand-in for the native library ArmArchNewEncrypt that EncryptShaderUtil loads. The real one
 * decodes the app's hidden assets; this one decodes nothing: it gives back no bytes for any
 * input, so hidden assets show as missing instead of ending the process.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_prilaren_utils_EncryptShaderUtil_decryptPictureData(JNIEnv *env, jclass clazz, jbyteArray data) {
    return (*env)->NewByteArray(env, 0);
}
