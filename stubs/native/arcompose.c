/* Stand-in for libarcompose.so (com.melsatra.arcompose): the muxer writes the video packets it is
 * given to its output file, the remuxer copies its input to its output on a worker thread, the
 * texture encoder writes grey frames to its output file and reports completion on stop, an export
 * session (ARCompose) copies its source to its output, the image helpers write plain files, the
 * batch worker hands back still images unchanged, the frame decoder gives a grey frame. No GL, no
 * codec. */
#include "stub.h"

#define P(cls, name) Java_com_melsatra_arcompose_##cls##_##name

/* ---- Muxing: the handle is passed in by the Java side ---- */

typedef struct { char *path; FILE *out; int err; } Mux;

JNIEXPORT jlong JNICALL P(Muxing, nativeCreate)(JNIEnv *env, jobject obj) {
    return (jlong) (intptr_t) calloc(1, sizeof(Mux));
}

JNIEXPORT void JNICALL P(Muxing, nativeSetOutput)(JNIEnv *env, jobject obj, jlong h, jstring path) {
    stub_replace(&((Mux *) (intptr_t) h)->path, stub_str(env, path));
}

JNIEXPORT void JNICALL P(Muxing, nativeSetVideoInfo)(JNIEnv *env, jobject obj, jlong h, jint fps, jint w, jint ht, jbyteArray extra, jint size) {
}

JNIEXPORT void JNICALL P(Muxing, nativeSetAudioInfo)(JNIEnv *env, jobject obj, jlong h, jint ch, jint rate, jbyteArray csd0, jint off, jint size) {
}

JNIEXPORT void JNICALL P(Muxing, nativeStart)(JNIEnv *env, jobject obj, jlong h) {
    Mux *m = (Mux *) (intptr_t) h;
    if (m->path == NULL || (m->out = fopen(m->path, "wb")) == NULL) {
        m->err = m->path == NULL ? -EINVAL : -errno;
        stub_call(env, obj, "notifyEvent", "(III)V", 1, m->err, 0);
    }
}

JNIEXPORT void JNICALL P(Muxing, nativePostFramePacket)(JNIEnv *env, jobject obj, jlong h, jbyteArray data, jint off, jint size, jlong pts) {
    Mux *m = (Mux *) (intptr_t) h;
    jbyte *b;
    if (m == NULL || m->out == NULL) return;
    b = (*env)->GetByteArrayElements(env, data, NULL);
    if (fwrite(b + off, 1, size, m->out) != (size_t) size) m->err = -EIO;
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL P(Muxing, nativePostAudioPacket)(JNIEnv *env, jobject obj, jlong h, jbyteArray data, jint off, jint size, jlong pts) {
}

JNIEXPORT jint JNICALL P(Muxing, nativeStop)(JNIEnv *env, jobject obj, jlong h) {
    Mux *m = (Mux *) (intptr_t) h;
    if (m->out != NULL && fclose(m->out) != 0 && m->err == 0) m->err = -EIO;
    m->out = NULL;
    return m->err;
}

JNIEXPORT void JNICALL P(Muxing, nativeRelease)(JNIEnv *env, jobject obj, jlong h) {
    Mux *m = (Mux *) (intptr_t) h;
    if (m == NULL) return;
    if (m->out != NULL) fclose(m->out);
    free(m->path);
    free(m);
}

/* ---- ReMuxer: states 0 eos, 1 error, 2 canceled, 3 working, 4 idle ---- */

typedef struct {
    char *in, *out;
    jobject self;
    pthread_mutex_t lock;
    pthread_cond_t done;
    int state, err, cancel;
    double progress;
} Remux;

#define RF "mNativeInstance"

static int remux_run(JNIEnv *env, Remux *r) {
    int err, state;
    stub_call(env, r->self, "onState", "(III)V", 3, 0, 0);
    err = r->cancel ? 0 : stub_copy(r->in, r->out);
    pthread_mutex_lock(&r->lock);
    r->state = r->cancel ? 2 : err != 0 ? 1 : 0;
    r->err = err;
    if (r->state == 0) r->progress = 1;
    pthread_cond_broadcast(&r->done);
    pthread_mutex_unlock(&r->lock);
    state = r->state;
    if (state == 2 && r->out != NULL) remove(r->out);
    stub_call(env, r->self, "onState", "(III)V", state, err, state == 0 ? 100 : 0);
    return err;
}

static void remux_async(JNIEnv *env, void *arg) {
    Remux *r = arg;
    jobject self = r->self; /* the callback may release the instance */
    remux_run(env, r);
    (*env)->DeleteGlobalRef(env, self);
}

JNIEXPORT void JNICALL P(ReMuxer, nativeCreate)(JNIEnv *env, jobject obj) {
    Remux *r = calloc(1, sizeof *r);
    pthread_mutex_init(&r->lock, NULL);
    pthread_cond_init(&r->done, NULL);
    r->state = 4;
    stub_set(env, obj, RF, r);
}

JNIEXPORT void JNICALL P(ReMuxer, nativeSetInputFile)(JNIEnv *env, jobject obj, jstring s) {
    stub_replace(&((Remux *) stub_get(env, obj, RF))->in, stub_str(env, s));
}

JNIEXPORT void JNICALL P(ReMuxer, nativeSetOutputFile)(JNIEnv *env, jobject obj, jstring s) {
    stub_replace(&((Remux *) stub_get(env, obj, RF))->out, stub_str(env, s));
}

/* the container stays the input's: format, stereo type and projection are not written */
JNIEXPORT void JNICALL P(ReMuxer, nativeSetOutputFormat)(JNIEnv *env, jobject obj, jstring s) {
}

JNIEXPORT void JNICALL P(ReMuxer, nativeSetOutputStereoType)(JNIEnv *env, jobject obj, jstring s) {
}

JNIEXPORT void JNICALL P(ReMuxer, nativeSetOutputSphericalProjection)(JNIEnv *env, jobject obj, jstring s) {
}

static int remux_begin(JNIEnv *env, jobject obj, Remux *r) {
    if (r->in == NULL || r->out == NULL) return -EINVAL;
    if (r->state == 3) return -EBUSY;
    r->state = 3;
    r->cancel = 0;
    r->self = (*env)->NewGlobalRef(env, obj);
    return 0;
}

JNIEXPORT jint JNICALL P(ReMuxer, nativeRemuxAsync)(JNIEnv *env, jobject obj) {
    Remux *r = stub_get(env, obj, RF);
    int err = remux_begin(env, obj, r);
    if (err == 0 && (err = stub_run_async(remux_async, r)) != 0) {
        r->state = 1;
        (*env)->DeleteGlobalRef(env, r->self);
    }
    return err;
}

JNIEXPORT jint JNICALL P(ReMuxer, nativeRemux)(JNIEnv *env, jobject obj) {
    Remux *r = stub_get(env, obj, RF);
    int err = remux_begin(env, obj, r);
    jobject self = r->self;
    if (err != 0) return err;
    err = remux_run(env, r);
    (*env)->DeleteGlobalRef(env, self);
    return err;
}

JNIEXPORT void JNICALL P(ReMuxer, nativeCancel)(JNIEnv *env, jobject obj) {
    ((Remux *) stub_get(env, obj, RF))->cancel = 1;
}

JNIEXPORT void JNICALL P(ReMuxer, nativeWait)(JNIEnv *env, jobject obj, jint timeoutMs, jobject result) {
    Remux *r = stub_get(env, obj, RF);
    jclass cls = (*env)->GetObjectClass(env, result);
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_sec += timeoutMs / 1000;
    ts.tv_nsec += (timeoutMs % 1000) * 1000000L;
    if (ts.tv_nsec >= 1000000000L) { ts.tv_sec++; ts.tv_nsec -= 1000000000L; }
    pthread_mutex_lock(&r->lock);
    while (r->state == 3 && pthread_cond_timedwait(&r->done, &r->lock, &ts) == 0) {
    }
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "state", "I"), r->state);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "errorCode", "I"), r->err);
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT jdouble JNICALL P(ReMuxer, nativeProgress)(JNIEnv *env, jobject obj) {
    return ((Remux *) stub_get(env, obj, RF))->progress;
}

JNIEXPORT void JNICALL P(ReMuxer, nativeRelease)(JNIEnv *env, jobject obj) {
    Remux *r = stub_get(env, obj, RF);
    if (r == NULL || r->state == 3) return; /* a running copy keeps its instance */
    free(r->in);
    free(r->out);
    free(r);
    stub_set(env, obj, RF, NULL);
}

/* ---- TextureEncoder: notifications 1 error, 2 complete; a file output is a video as the host
 * keeps one (stub_frames): a grey JPEG frame for every 200 ms of the frames' times ---- */

typedef struct { int prepared, started; long frames; char *path; FILE *out; int w, h; long long next; } Encoder;

/* a baseline JPEG of one grey component: every 8x8 block is the one-bit codes "DC unchanged"
 * and "end of block" */
static void grey_jpeg(FILE *f, int w, int h) {
    static const unsigned char dht[] = {0xff, 0xc4, 0, 20, 0x00, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                        0xff, 0xc4, 0, 20, 0x10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    unsigned char sof[] = {0xff, 0xc0, 0, 11, 8, h >> 8, h, w >> 8, w, 1, 1, 0x11, 0};
    long bits = 2L * ((w + 7) / 8) * ((h + 7) / 8), i;
    fwrite("\xff\xd8\xff\xdb\x00\x43\x00", 1, 7, f);
    for (i = 0; i < 64; i++) putc(1, f);
    fwrite(sof, 1, sizeof sof, f);
    fwrite(dht, 1, sizeof dht, f);
    fwrite("\xff\xda\x00\x08\x01\x01\x00\x00\x3f\x00", 1, 10, f);
    for (i = 0; i < bits / 8; i++) putc(0, f);
    if (bits % 8) putc(0xff >> bits % 8, f);
    fwrite("\xff\xd9", 1, 2, f);
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeCreate)(JNIEnv *env, jobject obj) {
    stub_set(env, obj, RF, calloc(1, sizeof(Encoder)));
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeSetOption)(JNIEnv *env, jobject obj, jstring json) {
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeSetInput)(JNIEnv *env, jobject obj, jstring path, jboolean oes, jint gyroType) {
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeSetAudioInfo)(JNIEnv *env, jobject obj, jint ch, jint rate, jbyteArray csd0, jint off, jint size) {
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeSetOutput)(JNIEnv *env, jobject obj, jint fps, jint w, jint h, jint bitrate, jstring file, jint renderWay, jstring url, jboolean save) {
    Encoder *e = stub_get(env, obj, RF);
    stub_replace(&e->path, save ? stub_str(env, file) : NULL);
    e->w = w;
    e->h = h;
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeSetFramePushMode)(JNIEnv *env, jobject obj, jint mode) {
}

JNIEXPORT jint JNICALL P(TextureEncoder, nativePrepare)(JNIEnv *env, jobject obj) {
    ((Encoder *) stub_get(env, obj, RF))->prepared = 1;
    return 0;
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeStart)(JNIEnv *env, jobject obj) {
    Encoder *e = stub_get(env, obj, RF);
    e->started = e->prepared;
    if (e->started && e->path != NULL) e->out = fopen(e->path, "wb");
}

JNIEXPORT void JNICALL P(TextureEncoder, nativePostFrame)(JNIEnv *env, jobject obj, jint tex, jboolean oes, jlong egl, jlong pts, jfloatArray m, jfloatArray gyro) {
    Encoder *e = stub_get(env, obj, RF);
    if (!e->started) return;
    e->frames++;
    if (e->out != NULL && pts >= e->next) {
        grey_jpeg(e->out, e->w, e->h);
        e->next += 1000000 / STUB_FPS;
    }
}

JNIEXPORT void JNICALL P(TextureEncoder, nativePostAudioPacket)(JNIEnv *env, jobject obj, jbyteArray data, jint off, jint size, jlong pts) {
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeStop)(JNIEnv *env, jobject obj) {
    Encoder *e = stub_get(env, obj, RF);
    if (!e->started) return;
    e->started = 0;
    if (e->out != NULL) fclose(e->out);
    e->out = NULL;
    stub_call(env, obj, "notifyEvent", "(III)V", 2, 0, 0);
}

JNIEXPORT void JNICALL P(TextureEncoder, nativeRelease)(JNIEnv *env, jobject obj) {
    Encoder *e = stub_get(env, obj, RF);
    if (e->out != NULL) fclose(e->out);
    free(e->path);
    free(e);
    stub_set(env, obj, RF, NULL);
}

/* ---- ImageUtils, PanoInfo ---- */

static void le(unsigned char *p, unsigned v, int n) {
    while (n--) { *p++ = v & 0xff; v >>= 8; }
}

/* RGBA pixels are written as an uncompressed 24-bit BMP, which image decoders read as well */
JNIEXPORT jint JNICALL P(ImageUtils, nativeCompressToJpeg)(JNIEnv *env, jclass cls, jobject buf, jint w, jint h, jint stride, jstring jpath) {
    unsigned char *px = (*env)->GetDirectBufferAddress(env, buf), hdr[54] = {'B', 'M'}, *row;
    int pad = (4 - w * 3 % 4) % 4, x, y, err = 0;
    char *path = stub_str(env, jpath);
    FILE *f;
    if (px == NULL || path == NULL || w <= 0 || h <= 0) { free(path); return -EINVAL; }
    if ((f = fopen(path, "wb")) == NULL) { free(path); return -errno; }
    le(hdr + 2, 54 + (w * 3 + pad) * h, 4);
    le(hdr + 10, 54, 4); le(hdr + 14, 40, 4); le(hdr + 18, w, 4); le(hdr + 22, h, 4);
    le(hdr + 26, 1, 2); le(hdr + 28, 24, 2);
    fwrite(hdr, 1, 54, f);
    row = calloc(1, w * 3 + pad);
    for (y = h - 1; y >= 0; y--) {
        for (x = 0; x < w; x++) {
            unsigned char *p = px + (long) y * stride + x * 4;
            row[x * 3] = p[2]; row[x * 3 + 1] = p[1]; row[x * 3 + 2] = p[0];
        }
        if (fwrite(row, 1, w * 3 + pad, f) != (size_t) (w * 3 + pad)) err = -EIO;
    }
    free(row);
    if (fclose(f) != 0) err = -EIO;
    free(path);
    return err;
}

/* panorama info and exif/xmp are not written into the file: the file has to exist */
static jint exists(JNIEnv *env, jstring jpath) {
    char *path = stub_str(env, jpath);
    jint r = stub_exists(path) ? 0 : -ENOENT;
    free(path);
    return r;
}

JNIEXPORT jint JNICALL P(ImageUtils, nativeWritePanoInfo)(JNIEnv *env, jclass cls, jstring path) {
    return exists(env, path);
}

JNIEXPORT jint JNICALL P(ImageUtils, nativeWritePanoInfo2)(JNIEnv *env, jclass cls, jstring path, jstring s, jstring c, jstring p) {
    return exists(env, path);
}

JNIEXPORT jint JNICALL P(ImageUtils, nativeWriteImageMeta)(JNIEnv *env, jclass cls, jstring path, jobject exif, jobject xmp) {
    return exists(env, path);
}

JNIEXPORT jint JNICALL P(PanoInfo, nativeWriteImagePanoramaInfo)(JNIEnv *env, jclass cls, jstring path) {
    return exists(env, path);
}

/* ---- ARCompose: events 1 progress, 2 complete, 3 error, 4 output file update; the Java side
 * posts them to its looper ---- */

typedef struct { char *in, *out; int result; } Session;

JNIEXPORT void JNICALL P(ARCompose, nativeCreate)(JNIEnv *env, jobject obj) {
    stub_set(env, obj, RF, calloc(1, sizeof(Session)));
}

JNIEXPORT void JNICALL P(ARCompose, nativeSetDataSource)(JNIEnv *env, jobject obj, jstring path, jstring format) {
    stub_replace(&((Session *) stub_get(env, obj, RF))->in, stub_str(env, path));
}

JNIEXPORT void JNICALL P(ARCompose, nativeSetOutput)(JNIEnv *env, jobject obj, jstring path) {
    stub_replace(&((Session *) stub_get(env, obj, RF))->out, stub_str(env, path));
}

JNIEXPORT void JNICALL P(ARCompose, nativeSetOption)(JNIEnv *env, jobject obj, jstring option) {
}

JNIEXPORT void JNICALL P(ARCompose, nativeSetTextureFilter)(JNIEnv *env, jobject obj, jobject filter, jboolean mirror) {
}

JNIEXPORT jint JNICALL P(ARCompose, nativeOpen)(JNIEnv *env, jobject obj) {
    Session *s = stub_get(env, obj, RF);
    if (s->in == NULL || s->out == NULL) return -EINVAL;
    s->result = stub_copy(s->in, s->out);
    if (s->result != 0) {
        stub_call(env, obj, "postEventFromNative", "(II)V", 3, s->result);
    } else {
        stub_call(env, obj, "postEventFromNative", "(II)V", 4, 0);
        stub_call(env, obj, "postEventFromNative", "(II)V", 1, 100);
        stub_call(env, obj, "postEventFromNative", "(II)V", 2, 0);
    }
    return 0;
}

JNIEXPORT jint JNICALL P(ARCompose, nativeWaitEnd)(JNIEnv *env, jobject obj) {
    return ((Session *) stub_get(env, obj, RF))->result;
}

JNIEXPORT void JNICALL P(ARCompose, nativeRelease)(JNIEnv *env, jobject obj) {
    Session *s = stub_get(env, obj, RF);
    if (s == NULL) return;
    free(s->in);
    free(s->out);
    free(s);
    stub_set(env, obj, RF, NULL);
}

/* ---- ImageDecoder: the size comes from a JPEG frame's header or from the target, the pixels
 * are opaque grey ---- */

static int jpeg_size(const unsigned char *d, int n, int *w, int *h) {
    int i = 2;
    if (n < 4 || d[0] != 0xff || d[1] != 0xd8) return -1;
    while (i + 9 < n && d[i] == 0xff) {
        int m = d[i + 1], len = d[i + 2] << 8 | d[i + 3];
        if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
            *h = d[i + 5] << 8 | d[i + 6];
            *w = d[i + 7] << 8 | d[i + 8];
            return 0;
        }
        i += 2 + len;
    }
    return -1;
}

JNIEXPORT jint JNICALL P(ImageDecoder, nativeDecode)(JNIEnv *env, jclass cls, jbyteArray data, jint off, jint size, jstring codec, jint tw, jint th, jint flags, jobject out) {
    jclass c = (*env)->GetObjectClass(env, out);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    int w = 0, h = 0, i, found = jpeg_size((unsigned char *) d + off, size, &w, &h) == 0;
    unsigned char *px;
    jbyteArray pixels;
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    if (tw > 0 && th > 0) { w = tw; h = th; }
    else if (!found) return -ENOSYS;
    px = malloc((size_t) w * h * 4);
    for (i = 0; i < w * h * 4; i++) px[i] = i % 4 == 3 ? 0xff : 0x80;
    pixels = (*env)->NewByteArray(env, w * h * 4);
    (*env)->SetByteArrayRegion(env, pixels, 0, w * h * 4, (jbyte *) px);
    free(px);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, c, "data", "[B"), pixels);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, c, "width", "I"), w);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, c, "height", "I"), h);
    return 0;
}

/* ---- JniUtils: there is no EGL context in this host ---- */

JNIEXPORT jlong JNICALL P(JniUtils, getCurrentEglContextNativeHandle)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL P(JniUtils, setSurfaceBufferSize)(JNIEnv *env, jclass cls, jobject surface, jint w, jint h) {
}

/* ---- BatchImageWorker: a JPEG or PNG source comes back as it is, anything else fails ---- */

typedef struct { jobject self; int id; char *path; } BatchJob;

static void batch_run(JNIEnv *env, void *arg) {
    BatchJob *j = arg;
    FILE *f = fopen(j->path, "rb");
    long n = 0;
    unsigned char *data = NULL;
    jbyteArray out = NULL;
    int result = -ENOENT, tries;
    jmethodID get;
    if (f != NULL) {
        fseek(f, 0, SEEK_END);
        n = ftell(f);
        rewind(f);
        data = malloc(n > 0 ? n : 1);
        result = fread(data, 1, n, f) == (size_t) n && n > 4
                 && ((data[0] == 0xff && data[1] == 0xd8) || memcmp(data, "\x89PNG", 4) == 0) ? 0 : -EINVAL;
        fclose(f);
    }
    if (result == 0) {
        out = (*env)->NewByteArray(env, n);
        (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) data);
    }
    /* the Java side files the task under its id once nativeSubmit has returned */
    get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, j->self), "getTask", "(I)Lcom/melsatra/arcompose/BatchTask;");
    for (tries = 0; tries < 1000; tries++) {
        jobject task = (*env)->CallObjectMethod(env, j->self, get, j->id);
        (*env)->DeleteLocalRef(env, task);
        if (task != NULL) break;
        usleep(1000);
    }
    stub_call(env, j->self, "onTaskComplete", "(II[B)V", j->id, result, out);
    (*env)->DeleteGlobalRef(env, j->self);
    free(data);
    free(j->path);
    free(j);
}

/* the instance is the last task id handed out */
JNIEXPORT void JNICALL P(BatchImageWorker, nativeCreate)(JNIEnv *env, jobject obj, jstring path, jdouble pos, jstring fmt, jint w, jint h, jint q) {
}

JNIEXPORT jint JNICALL P(BatchImageWorker, nativePrepare)(JNIEnv *env, jobject obj) {
    return 0;
}

JNIEXPORT jint JNICALL P(BatchImageWorker, nativeSubmit)(JNIEnv *env, jobject obj, jstring path, jdouble pos) {
    BatchJob *j;
    int err, id = (int) (intptr_t) stub_get(env, obj, RF) + 1;
    if (path == NULL) return -EINVAL;
    j = malloc(sizeof *j);
    j->self = (*env)->NewGlobalRef(env, obj);
    j->id = id;
    j->path = stub_str(env, path);
    stub_set(env, obj, RF, (void *) (intptr_t) id);
    if ((err = stub_run_async(batch_run, j)) != 0) {
        (*env)->DeleteGlobalRef(env, j->self);
        free(j->path);
        free(j);
        return err;
    }
    return id;
}

JNIEXPORT void JNICALL P(BatchImageWorker, nativeCancelAllQueueing)(JNIEnv *env, jobject obj) {
}

JNIEXPORT void JNICALL P(BatchImageWorker, nativeRelease)(JNIEnv *env, jobject obj) {
}
