/* Stand-in for libarmetadataretriever.so (com.melsatra.insta360.arutils.metadata
 * .ARMetadataRetriever): it reads no EXIF data, and of a container only an MP4's length. A local
 * file gives a record with no error; a missing file or a remote URL gives a record with the error set. */
#include "stub.h"

#define P(name) Java_com_melsatra_insta360_arutils_metadata_ARMetadataRetriever_##name

static jobject record(JNIEnv *env, jstring url) {
    jclass c = (*env)->FindClass(env, "com/melsatra/insta360/arutils/metadata/ARMetadata");
    jobject m = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    char *path = stub_str(env, url);
    int err = stub_exists(path) ? 0 : path != NULL && strstr(path, "://") != NULL ? -ENOSYS : -ENOENT;
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mError", "I"), err);
    (*env)->SetLongField(env, m, (*env)->GetFieldID(env, c, "mDuration", "J"), stub_mp4_ms(path));
    free(path);
    return m;
}

JNIEXPORT jobject JNICALL P(nativeGetImageARMetadata)(JNIEnv *env, jobject obj, jstring url) {
    return record(env, url);
}

JNIEXPORT jobject JNICALL P(nativeGetVideoARMetadata)(JNIEnv *env, jobject obj, jstring url) {
    return record(env, url);
}

JNIEXPORT jstring JNICALL P(nativeGetMetadataValue)(JNIEnv *env, jobject obj, jstring path, jstring key, jboolean buffer) {
    return NULL;
}
