/* Stand-in for libarplayer.so (com.melsatra.arplayer): FFCodec accepts input and reports end of
 * stream once the input does, without decoding; GlTarget hands each frame it is given straight
 * back as a rendered ShadowTexture; there is no GL, so textures are 0. */
#include "stub.h"

#define P(cls, name) Java_com_melsatra_arplayer_##cls##_##name
#define F "mNativeInstance"

/* ---- FFCodec (MediaCodec codes: -1 try again later, flag 4 end of stream) ---- */

typedef struct { int eos_in, eos_out; jlong last_pts; } Codec;

static Codec *codec(JNIEnv *env, jobject obj) {
    return stub_get(env, obj, F);
}

JNIEXPORT void JNICALL P(Codec_FFCodec, nativeCreate)(JNIEnv *env, jobject obj) {
    stub_set(env, obj, F, calloc(1, sizeof(Codec)));
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeConfigure)(JNIEnv *env, jobject obj, jstring mime, jint w, jint h, jbyteArray csd0, jobject surface) {
    return 0;
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeStart)(JNIEnv *env, jobject obj) {
    return 0;
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeStop)(JNIEnv *env, jobject obj) {
    return 0;
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeFlush)(JNIEnv *env, jobject obj) {
    memset(codec(env, obj), 0, sizeof(Codec));
    return 0;
}

JNIEXPORT void JNICALL P(Codec_FFCodec, nativeDestroy)(JNIEnv *env, jobject obj) {
    free(codec(env, obj));
    stub_set(env, obj, F, NULL);
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeDequeueInputBuffer)(JNIEnv *env, jobject obj, jlong timeoutUs) {
    return codec(env, obj)->eos_in ? -1 : 0;
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeQueueInputBuffer)(JNIEnv *env, jobject obj, jint index, jobject buf, jint off, jint size, jlong pts, jint flags) {
    Codec *c = codec(env, obj);
    if (index != 0 || c->eos_in) return -EINVAL;
    c->last_pts = pts;
    c->eos_in = (flags & 4) != 0;
    return 0;
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeDequeueOutputBuffer)(JNIEnv *env, jobject obj, jobject info, jlong timeoutUs) {
    Codec *c = codec(env, obj);
    jclass cls = (*env)->GetObjectClass(env, info);
    if (!c->eos_in || c->eos_out) return -1;
    c->eos_out = 1;
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "presentationTimeUs", "J"), c->last_pts);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "flags", "I"), 4);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "size", "I"), 0);
    return 0;
}

JNIEXPORT jint JNICALL P(Codec_FFCodec, nativeReleaseOutputBuffer)(JNIEnv *env, jobject obj, jint index, jboolean render) {
    return index == 0 ? 0 : -EINVAL;
}

/* ---- GlTarget, ShadowTexture ---- */

typedef struct { jlong first_pts; int has_first; } Target;

JNIEXPORT void JNICALL P(GlTarget, nativeCreate)(JNIEnv *env, jobject obj, jlong sharedEglContext) {
    stub_set(env, obj, F, calloc(1, sizeof(Target)));
}

JNIEXPORT void JNICALL P(GlTarget, nativeRelease)(JNIEnv *env, jobject obj) {
    free(stub_get(env, obj, F));
    stub_set(env, obj, F, NULL);
}

/* a Surface over a SurfaceTexture, as the framework makes one */
JNIEXPORT jobject JNICALL P(GlTarget, nativeCreateInputSurface)(JNIEnv *env, jobject obj) {
    jclass stc = (*env)->FindClass(env, "android/graphics/SurfaceTexture");
    jclass sc = (*env)->FindClass(env, "android/view/Surface");
    jobject st = (*env)->NewObject(env, stc, (*env)->GetMethodID(env, stc, "<init>", "(I)V"), 0);
    if (st == NULL) return NULL;
    return (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "(Landroid/graphics/SurfaceTexture;)V"), st);
}

JNIEXPORT jint JNICALL P(GlTarget, nativePutFrame)(JNIEnv *env, jobject obj, jobject frame, jlong pts, jlong opaqueId) {
    Target *t = stub_get(env, obj, F);
    jclass fc = (*env)->GetObjectClass(env, frame);
    jclass tc = (*env)->FindClass(env, "com/melsatra/arplayer/ShadowTexture");
    jint w = (*env)->GetIntField(env, frame, (*env)->GetFieldID(env, fc, "width", "I"));
    jint h = (*env)->GetIntField(env, frame, (*env)->GetFieldID(env, fc, "height", "I"));
    jint r = (*env)->CallIntMethod(env, frame, (*env)->GetMethodID(env, fc, "release", "(Z)I"), JNI_TRUE);
    jobject tex;
    if ((*env)->ExceptionCheck(env)) return -1;
    if (!t->has_first) {
        t->first_pts = pts;
        t->has_first = 1;
    }
    tex = (*env)->CallStaticObjectMethod(env, tc,
            (*env)->GetStaticMethodID(env, tc, "createShadowTexture", "(JIIJJJ)Lcom/melsatra/arplayer/ShadowTexture;"),
            (jlong) 0, w, h, pts, t->first_pts, opaqueId);
    stub_call(env, obj, "notifyFrameRender", "(Lcom/melsatra/arplayer/ShadowTexture;)V", tex);
    return r;
}

JNIEXPORT void JNICALL P(GlTarget, nativeSetTextureCount)(JNIEnv *env, jobject obj, jint n) {
}

JNIEXPORT jint JNICALL P(ShadowTexture, nativeAcquire)(JNIEnv *env, jobject obj) {
    return 0;
}

JNIEXPORT void JNICALL P(ShadowTexture, nativeInsertGlSyncAndRelease)(JNIEnv *env, jobject obj) {
}

JNIEXPORT void JNICALL P(ShadowTexture, nativeDirectRelease)(JNIEnv *env, jobject obj) {
}

/* ---- ARPlayer: prepared at once, then end of stream as soon as it starts (the Java side posts
 * both to its looper) ---- */

JNIEXPORT void JNICALL P(ARPlayer, nativeCreate)(JNIEnv *env, jobject obj) {
}

JNIEXPORT void JNICALL P(ARPlayer, nativeSetOption)(JNIEnv *env, jobject obj, jstring key, jint value) {
}

JNIEXPORT void JNICALL P(ARPlayer, setDataSource)(JNIEnv *env, jobject obj, jstring path) {
}

JNIEXPORT void JNICALL P(ARPlayer, setSurface)(JNIEnv *env, jobject obj, jobject surface) {
}

JNIEXPORT void JNICALL P(ARPlayer, setGlTarget)(JNIEnv *env, jobject obj, jobject target) {
}

JNIEXPORT void JNICALL P(ARPlayer, prepareAsync)(JNIEnv *env, jobject obj) {
    stub_call(env, obj, "nativeOnPrepared", "()V");
}

JNIEXPORT void JNICALL P(ARPlayer, start)(JNIEnv *env, jobject obj) {
    stub_call(env, obj, "nativeOnCompletion", "()V");
}

JNIEXPORT void JNICALL P(ARPlayer, release)(JNIEnv *env, jobject obj) {
}
