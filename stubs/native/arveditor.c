/* Stand-in for libarveditor.so (com.melsatra.arveditor.strategy.NativeBridge): a strategy run
 * copies its input file to its output on a worker thread (no decoding, filtering or encoding)
 * and reports progress and the end, an error or a cancel through the registered callback. */
#include "stub.h"

#define P(name) Java_com_melsatra_arveditor_strategy_NativeBridge_##name
#define F "mNativeStrategy"

typedef struct { char *in, *out; jobject callback; volatile int cancel, running; } Strategy;

static Strategy *get(JNIEnv *env, jobject obj) {
    return stub_get(env, obj, F);
}

JNIEXPORT jboolean JNICALL P(create)(JNIEnv *env, jobject obj, jint type) {
    stub_set(env, obj, F, calloc(1, sizeof(Strategy)));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL P(setInput)(JNIEnv *env, jobject obj, jstring s) {
    stub_replace(&get(env, obj)->in, stub_str(env, s));
}

JNIEXPORT void JNICALL P(setOutput)(JNIEnv *env, jobject obj, jstring s) {
    stub_replace(&get(env, obj)->out, stub_str(env, s));
}

JNIEXPORT void JNICALL P(addCallback)(JNIEnv *env, jobject obj, jobject cb) {
    Strategy *s = get(env, obj);
    if (s->callback != NULL) (*env)->DeleteGlobalRef(env, s->callback);
    s->callback = cb == NULL ? NULL : (*env)->NewGlobalRef(env, cb);
}

JNIEXPORT void JNICALL P(setTextureFilter)(JNIEnv *env, jobject obj, jobject filter) {
}

JNIEXPORT void JNICALL P(setOptions)(JNIEnv *env, jobject obj, jobjectArray options) {
}

JNIEXPORT void JNICALL P(setTimeRange)(JNIEnv *env, jobject obj, jlong left, jlong right) {
}

JNIEXPORT void JNICALL P(setBGM)(JNIEnv *env, jobject obj, jobject bgm) {
}

JNIEXPORT void JNICALL P(setMediaItems)(JNIEnv *env, jobject obj, jobjectArray items) {
}

JNIEXPORT void JNICALL P(setTimestamp)(JNIEnv *env, jobject obj, jlong ts) {
}

static void run(JNIEnv *env, void *arg) {
    Strategy *s = arg;
    int err = s->cancel ? 0 : stub_copy(s->in, s->out), cancel = s->cancel;
    /* a callback may release the strategy: nothing of it is used after running is cleared */
    jobject cb = s->callback == NULL ? NULL : (*env)->NewLocalRef(env, s->callback);
    s->running = 0;
    if (cb != NULL) {
        if (cancel) {
            stub_call(env, cb, "onNativeCanceled", "()V");
        } else if (err != 0) {
            stub_call(env, cb, "onNativeError", "(I)V", err);
        } else {
            stub_call(env, cb, "onNativeProgress", "(D)V", 1.0);
            stub_call(env, cb, "onNativeEnd", "()V");
        }
    }
}

JNIEXPORT jboolean JNICALL P(execute)(JNIEnv *env, jobject obj) {
    Strategy *s = get(env, obj);
    if (s->running) return JNI_FALSE;
    s->cancel = 0;
    s->running = 1;
    if (stub_run_async(run, s) != 0) s->running = 0;
    return s->running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL P(terminate)(JNIEnv *env, jobject obj) {
    get(env, obj)->cancel = 1;
}

JNIEXPORT void JNICALL P(release)(JNIEnv *env, jobject obj) {
    Strategy *s = get(env, obj);
    if (s == NULL) return;
    while (s->running) usleep(1000);
    if (s->callback != NULL) (*env)->DeleteGlobalRef(env, s->callback);
    free(s->in);
    free(s->out);
    free(s);
    stub_set(env, obj, F, NULL);
}
