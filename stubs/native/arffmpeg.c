/* Stand-in for libarffmpeg.so, which holds com.melsatra.insta360.arutils.utils.VideoInfoParser:
 * there is no decoder, so no frame can be taken from a video. */
#include "stub.h"

#define P(name) Java_com_melsatra_insta360_arutils_utils_VideoInfoParser_##name

JNIEXPORT jint JNICALL P(init)(JNIEnv *env, jobject obj, jstring path) {
    char *p = stub_str(env, path);
    int r = stub_exists(p) ? 0 : -ENOENT;
    free(p);
    return r;
}

JNIEXPORT void JNICALL P(release)(JNIEnv *env, jobject obj) {
}

JNIEXPORT jint JNICALL P(screenShotAt)(JNIEnv *env, jobject obj, jlong posMs, jstring out) {
    return -ENOSYS;
}
