/* Stand-in for libnative_utils.so (com.melsatra.nativeutils.NativeGlUtils): this host has no EGL
 * context, so its handle is 0. */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_melsatra_nativeutils_NativeGlUtils_getCurrentEglContextNativeHandle(JNIEnv *env, jclass cls) {
    return 0;
}
