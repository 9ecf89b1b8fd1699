/* Stand-in for libarmetadataretriever.so (com.melsatra.insta360.arutils.metadata
 * .ARMetadataRetriever). The videos here are what the camera stand-in and OneCamera's recording
 * write, and what the export and remux stand-ins copy: JPEG frames one after another (a camera
 * file ends in its extra data). A video's record gets the first frame's size, its duration in
 * seconds from the frames counted at the camera's stream rate, that rate and the bitrate; an image
 * gives an empty record. It reads no EXIF, XMP or extra data. A local file that holds no frame, a
 * missing file or a remote URL gives a record with the error set. */
#include "stub.h"

#define P(name) Java_com_melsatra_insta360_arutils_metadata_ARMetadataRetriever_##name
#define FPS 5 /* CameraDevice streams a frame every 200 ms */

static int u16(FILE *f) {
    int a = getc(f), b = getc(f);
    return a == EOF || b == EOF ? -1 : a << 8 | b;
}

/* reads one JPEG frame up to its end marker: 0, or -1 where no whole frame starts; the first
 * frame header found sets the size */
static int frame(FILE *f, int *w, int *h) {
    int c, m, len;
    if (getc(f) != 0xff || getc(f) != 0xd8) return -1;
    while ((c = getc(f)) != EOF) {
        if (c != 0xff) continue; /* scan data */
        while ((m = getc(f)) == 0xff) {
        }
        if (m == 0xd9) return 0;
        if (m == 0 || (m >= 0xd0 && m <= 0xd7)) continue; /* stuffed byte, restart marker */
        if (m == EOF || (len = u16(f)) < 2) break;
        if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc && *w == 0 && len >= 7) {
            getc(f);
            *h = u16(f);
            *w = u16(f);
            len -= 5;
        }
        if (fseek(f, len - 2, SEEK_CUR) != 0) break;
    }
    return -1;
}

static int video(JNIEnv *env, jobject m, jclass c, const char *path) {
    FILE *f = fopen(path, "rb");
    int w = 0, h = 0, frames = 0;
    long size;
    if (f == NULL) return -errno;
    while (frame(f, &w, &h) == 0) frames++;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fclose(f);
    if (frames == 0) return -EINVAL;
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mWidth", "I"), w);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mHeight", "I"), h);
    (*env)->SetLongField(env, m, (*env)->GetFieldID(env, c, "mDuration", "J"), frames / FPS);
    (*env)->SetDoubleField(env, m, (*env)->GetFieldID(env, c, "mFps", "D"), FPS);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "mBitrate", "I"), (int) (size * 8 * FPS / frames));
    return 0;
}

static jobject record(JNIEnv *env, jstring url, int isVideo) {
    jclass c = (*env)->FindClass(env, "com/melsatra/insta360/arutils/metadata/ARMetadata");
    jobject m = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    char *path = stub_str(env, url);
    int err = stub_exists(path) ? 0 : path != NULL && strstr(path, "://") != NULL ? -ENOSYS : -ENOENT;
    if (err == 0 && isVideo) err = video(env, m, c, path);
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
