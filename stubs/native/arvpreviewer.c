/* Stand-in for libarvpreviewer.so (com.melsatra.arvpreviewer): a player without decoding. The
 * media items give the duration (their times in ms; -1 means the whole file, whose frames give
 * its length, see stub_frames); the position follows the clock at the set speed while playing,
 * and a player thread reports prepared and, at the end, completion through the Java callbacks. */
#include "stub.h"

#define P(cls, name) Java_com_melsatra_arvpreviewer_##cls##_##name
#define F "mNativeInstance"

enum { IDLE, PREPARING, PREPARED, PLAYING, PAUSED, DONE, QUIT };

typedef struct {
    jobject self;
    pthread_mutex_t lock;
    int state, running;
    long long duration_ms, base_ms, anchor_us;
    double speed;
} Player;

static long long position(Player *p) {
    long long pos = p->base_ms;
    if (p->state == PLAYING) pos += (long long) ((stub_now_us() - p->anchor_us) / 1000 * p->speed);
    return pos < p->duration_ms ? pos : p->duration_ms;
}

static void player_loop(JNIEnv *env, void *arg) {
    Player *p = arg;
    int state;
    for (;;) {
        pthread_mutex_lock(&p->lock);
        state = p->state;
        if (state == PREPARING) p->state = PREPARED;
        if (state == PLAYING && position(p) >= p->duration_ms) {
            p->base_ms = p->duration_ms;
            p->state = DONE;
            state = DONE;
        } else if (state != QUIT && state != PREPARING) {
            state = -1;
        }
        pthread_mutex_unlock(&p->lock);
        if (state == QUIT) break;
        if (state == PREPARING) stub_call(env, p->self, "nativeOnPrepared", "()V");
        if (state == DONE) stub_call(env, p->self, "nativeOnCompletion", "()V");
        usleep(5000);
    }
    (*env)->DeleteGlobalRef(env, p->self);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

static Player *get(JNIEnv *env, jobject obj) {
    return stub_get(env, obj, F);
}

JNIEXPORT void JNICALL P(INSPreviewer, init)(JNIEnv *env, jobject obj) {
    Player *p = calloc(1, sizeof *p);
    pthread_mutex_init(&p->lock, NULL);
    p->speed = 1;
    p->self = (*env)->NewGlobalRef(env, obj);
    stub_set(env, obj, F, p);
}

/* the Java side keeps the callback and is called back itself */
JNIEXPORT void JNICALL P(INSPreviewer, nativeAddCallback)(JNIEnv *env, jobject obj, jobject cb) {
}

JNIEXPORT void JNICALL P(INSPreviewer, setLogLevel)(JNIEnv *env, jobject obj, jint level) {
}

JNIEXPORT void JNICALL P(INSPreviewer, setMediaItems)(JNIEnv *env, jobject obj, jobjectArray items) {
    Player *p = get(env, obj);
    jsize i, n = items == NULL ? 0 : (*env)->GetArrayLength(env, items);
    long long total = 0;
    for (i = 0; i < n; i++) {
        jobject it = (*env)->GetObjectArrayElement(env, items, i);
        jclass c = (*env)->GetObjectClass(env, it);
        jlong s = (*env)->GetLongField(env, it, (*env)->GetFieldID(env, c, "startTime", "J"));
        jlong e = (*env)->GetLongField(env, it, (*env)->GetFieldID(env, c, "endTime", "J"));
        if (s >= 0 && e > s) total += e - s;
        if (s < 0) {
            jstring url = (*env)->GetObjectField(env, it, (*env)->GetFieldID(env, c, "fileUrl", "Ljava/lang/String;"));
            char *path = stub_str(env, url);
            int w = 0, h = 0, frames = stub_frames(path, &w, &h, NULL);
            total += frames > 0 ? frames * 1000LL / STUB_FPS : 0;
            free(path);
        }
        (*env)->DeleteLocalRef(env, it);
        (*env)->DeleteLocalRef(env, c);
    }
    pthread_mutex_lock(&p->lock);
    p->duration_ms = total;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL P(INSPreviewer, setGlTarget)(JNIEnv *env, jobject obj, jobject target) {
}

JNIEXPORT void JNICALL P(INSPreviewer, setBGM)(JNIEnv *env, jobject obj, jobject bgm) {
}

JNIEXPORT void JNICALL P(INSPreviewer, setEnableOST)(JNIEnv *env, jobject obj, jboolean on) {
}

JNIEXPORT void JNICALL P(INSPreviewer, setSurface)(JNIEnv *env, jobject obj, jobject surface) {
}

JNIEXPORT void JNICALL P(INSPreviewer, setEnableHwaccel)(JNIEnv *env, jobject obj, jboolean on) {
}

JNIEXPORT void JNICALL P(INSPreviewer, prepare)(JNIEnv *env, jobject obj) {
    Player *p = get(env, obj);
    pthread_mutex_lock(&p->lock);
    p->state = PREPARING;
    if (!p->running) p->running = stub_run_async(player_loop, p) == 0;
    pthread_mutex_unlock(&p->lock);
}

static void play(Player *p, int playing) {
    pthread_mutex_lock(&p->lock);
    if (playing && p->state != PLAYING && p->state != IDLE && p->state != PREPARING) {
        if (p->state == DONE) p->base_ms = 0;
        p->anchor_us = stub_now_us();
        p->state = PLAYING;
    } else if (!playing && p->state == PLAYING) {
        p->base_ms = position(p);
        p->state = PAUSED;
    }
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL P(INSPreviewer, start)(JNIEnv *env, jobject obj) {
    play(get(env, obj), 1);
}

JNIEXPORT void JNICALL P(INSPreviewer, resume)(JNIEnv *env, jobject obj) {
    play(get(env, obj), 1);
}

JNIEXPORT void JNICALL P(INSPreviewer, pause)(JNIEnv *env, jobject obj) {
    play(get(env, obj), 0);
}

JNIEXPORT void JNICALL P(INSPreviewer, stop)(JNIEnv *env, jobject obj) {
    Player *p = get(env, obj);
    pthread_mutex_lock(&p->lock);
    p->state = IDLE;
    p->base_ms = 0;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL P(INSPreviewer, seekTo)(JNIEnv *env, jobject obj, jlong ms) {
    Player *p = get(env, obj);
    pthread_mutex_lock(&p->lock);
    p->base_ms = ms < 0 ? 0 : ms;
    p->anchor_us = stub_now_us();
    if (p->state == DONE) p->state = PAUSED;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL P(INSPreviewer, setPlaybackSpeed)(JNIEnv *env, jobject obj, jdouble speed) {
    Player *p = get(env, obj);
    pthread_mutex_lock(&p->lock);
    p->base_ms = position(p);
    p->anchor_us = stub_now_us();
    p->speed = speed > 0 ? speed : 1;
    pthread_mutex_unlock(&p->lock);
}

/* in ms, as AVFramePlayer compares it with the position (the Java side's note says us) */
JNIEXPORT jlong JNICALL P(INSPreviewer, getDuration)(JNIEnv *env, jobject obj) {
    return get(env, obj)->duration_ms;
}

JNIEXPORT jlong JNICALL P(INSPreviewer, getCurrentPosition)(JNIEnv *env, jobject obj) {
    Player *p = get(env, obj);
    long long pos;
    pthread_mutex_lock(&p->lock);
    pos = position(p);
    pthread_mutex_unlock(&p->lock);
    return pos;
}

/* no frame is decoded: the raw pts is the position, in us */
JNIEXPORT jlong JNICALL P(INSPreviewer, getFrameInfo)(JNIEnv *env, jobject obj, jobject info) {
    jlong pts = P(INSPreviewer, getCurrentPosition)(env, obj) * 1000;
    if (info != NULL)
        (*env)->SetLongField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "rawPts", "J"), pts);
    return pts;
}

JNIEXPORT void JNICALL P(INSPreviewer, release)(JNIEnv *env, jobject obj) {
    Player *p = get(env, obj);
    if (p == NULL) return;
    stub_set(env, obj, F, NULL);
    pthread_mutex_lock(&p->lock);
    p->state = QUIT;
    if (p->running) {
        pthread_mutex_unlock(&p->lock);
        return; /* the player thread frees it */
    }
    pthread_mutex_unlock(&p->lock);
    (*env)->DeleteGlobalRef(env, p->self);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

/* ---- INSBGMControler: there is no audio output, the calls are accepted ---- */

JNIEXPORT void JNICALL P(INSBGMControler, init)(JNIEnv *env, jobject obj) {
}

JNIEXPORT void JNICALL P(INSBGMControler, startPlay)(JNIEnv *env, jobject obj, jlong pos) {
}

JNIEXPORT void JNICALL P(INSBGMControler, pausePlay)(JNIEnv *env, jobject obj) {
}

JNIEXPORT void JNICALL P(INSBGMControler, seekTo)(JNIEnv *env, jobject obj, jlong pos) {
}

JNIEXPORT void JNICALL P(INSBGMControler, setItem)(JNIEnv *env, jobject obj, jstring uri, jdouble weight, jlong offset) {
}

JNIEXPORT void JNICALL P(INSBGMControler, setWeight)(JNIEnv *env, jobject obj, jdouble weight) {
}

JNIEXPORT void JNICALL P(INSBGMControler, release)(JNIEnv *env, jobject obj) {
}
