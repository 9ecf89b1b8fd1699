/* Stand-in for libarmetadataretriever.so (com.melsatra.insta360.arutils.metadata
 * .ARMetadataRetriever). A video (JPEG frames one after another, see stub_frames) gets in its
 * record the first frame's size, its duration in seconds from the frames counted at the camera's
 * stream rate, that rate and the bitrate; an image gets the size its JPEG frame header (SOF0, SOF2
 * ...) gives, 0x0 for another format. It reads no EXIF, XMP or extra data. A video that holds no
 * frame, a missing file or a remote URL gives a record with the error set. */
#include "stub.h"

#define P(name) Java_com_melsatra_insta360_arutils_metadata_ARMetadataRetriever_##name

static int video(JNIEnv *env, jobject m, jclass c, const char *path) {
    int w = 0, h = 0;
    long size = 0;
    int frames = stub_frames(path, &w, &h, &size);
    if (frames < 0) return frames;
    if (frames == 0) return -EINVAL;
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mWidth", "I"), w);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mHeight", "I"), h);
    (*env)->SetLongField(env, m, (*env)->GetFieldID(env, c, "mDuration", "J"), frames / STUB_FPS);
    (*env)->SetDoubleField(env, m, (*env)->GetFieldID(env, c, "mFps", "D"), STUB_FPS);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mBitrate", "I"), (int) (size * 8 * STUB_FPS / frames));
    return 0;
}

static int image(JNIEnv *env, jobject m, jclass c, const char *path) {
    int w = 0, h = 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -errno;
    stub_frame(f, &w, &h);
    fclose(f);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mWidth", "I"), w);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mHeight", "I"), h);
    return 0;
}

static jobject record(JNIEnv *env, jstring url, int isVideo) {
    jclass c = (*env)->FindClass(env, "com/melsatra/insta360/arutils/metadata/ARMetadata");
    jobject m = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    char *path = stub_str(env, url);
    int err = stub_exists(path) ? 0 : path != NULL && strstr(path, "://") != NULL ? -ENOSYS : -ENOENT;
    if (err == 0) err = isVideo ? video(env, m, c, path) : image(env, m, c, path);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mError", "I"), err);
    free(path);
    return m;
}

JNIEXPORT jobject JNICALL P(nativeGetImageARMetadata)(JNIEnv *env, jobject obj, jstring url) {
    return record(env, url, 0);
}

JNIEXPORT jobject JNICALL P(nativeGetVideoARMetadata)(JNIEnv *env, jobject obj, jstring url) {
    return record(env, url, 1);
}

JNIEXPORT jstring JNICALL P(nativeGetMetadataValue)(JNIEnv *env, jobject obj, jstring path, jstring key, jboolean buffer) {
    return NULL;
}
