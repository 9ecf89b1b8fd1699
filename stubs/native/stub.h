/* Helpers shared by the JNI stand-ins in this folder (stubs/native, see README "Stand-ins"):
 * a handle kept in a Java long field, calls back into Java, a file copy, a video's frames and a
 * worker thread. */
#ifndef STUB_H
#define STUB_H

#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

static JavaVM *stub_vm;
static __thread int stub_worker; /* set on the threads made by stub_run_async */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    stub_vm = vm;
    return JNI_VERSION_1_6;
}

/* the native instance lives in a long field of the Java object */
static inline void *stub_get(JNIEnv *env, jobject obj, const char *field) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "J");
    return (void *) (intptr_t) (*env)->GetLongField(env, obj, f);
}

static inline void stub_set(JNIEnv *env, jobject obj, const char *field, void *p) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "J");
    (*env)->SetLongField(env, obj, f, (jlong) (intptr_t) p);
}

/* calls a void method of obj (also private ones, as the native libraries did) */
static inline void stub_call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (m == NULL) return;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, obj, m, args);
    va_end(args);
    /* on a Java thread the exception goes back to the caller; a worker thread prints it */
    if (stub_worker && (*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
}

static inline char *stub_str(JNIEnv *env, jstring s) {
    const char *c;
    char *r;
    if (s == NULL) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static inline void stub_replace(char **dst, char *src) {
    free(*dst);
    *dst = src;
}

static inline int stub_exists(const char *path) {
    struct stat st;
    return path != NULL && stat(path, &st) == 0;
}

/* copies src to dst (a file onto itself stays as it is); 0 or a negative errno */
static inline int stub_copy(const char *src, const char *dst) {
    char buf[65536];
    size_t n;
    int err = 0;
    FILE *in, *out;
    struct stat a, b;
    if (src == NULL || dst == NULL) return -EINVAL;
    if (stat(src, &a) == 0 && stat(dst, &b) == 0 && a.st_dev == b.st_dev && a.st_ino == b.st_ino) return 0;
    if ((in = fopen(src, "rb")) == NULL) return -errno;
    if ((out = fopen(dst, "wb")) == NULL) {
        err = -errno;
        fclose(in);
        return err;
    }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            err = -EIO;
            break;
        }
    }
    fclose(in);
    if (fclose(out) != 0 && err == 0) err = -EIO;
    return err;
}

static inline long long stub_now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

#define STUB_FPS 5 /* CameraDevice streams a frame every 200 ms */

static inline int stub_u16(FILE *f) {
    int a = getc(f), b = getc(f);
    return a == EOF || b == EOF ? -1 : a << 8 | b;
}

/* reads one JPEG frame up to its end marker: 0, or -1 where no whole frame starts; the first
 * frame header found sets the size */
static inline int stub_frame(FILE *f, int *w, int *h) {
    int c, m, len;
    if (getc(f) != 0xff || getc(f) != 0xd8) return -1;
    while ((c = getc(f)) != EOF) {
        if (c != 0xff) continue; /* scan data */
        while ((m = getc(f)) == 0xff) {
        }
        if (m == 0xd9) return 0;
        if (m == 0 || (m >= 0xd0 && m <= 0xd7)) continue; /* stuffed byte, restart marker */
        if (m == EOF || (len = stub_u16(f)) < 2) break;
        if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc && *w == 0 && len >= 7) {
            getc(f);
            *h = stub_u16(f);
            *w = stub_u16(f);
            len -= 5;
        }
        if (fseek(f, len - 2, SEEK_CUR) != 0) break;
    }
    return -1;
}

/* a video here is what the camera stand-in and OneCamera's recording write, and what the export
 * and remux stand-ins copy: JPEG frames one after another (a camera file ends in its extra data).
 * Counts its frames and sets the first one's size; size may be NULL. A negative errno if unread. */
static inline int stub_frames(const char *path, int *w, int *h, long *size) {
    FILE *f = path == NULL ? NULL : fopen(path, "rb");
    int frames = 0;
    if (f == NULL) return path == NULL ? -EINVAL : -errno;
    while (stub_frame(f, w, h) == 0) frames++;
    fseek(f, 0, SEEK_END);
    if (size != NULL) *size = ftell(f);
    fclose(f);
    return frames;
}

/* runs fn(env, arg) on a new thread attached to the JVM */
struct stub_job { void (*fn)(JNIEnv *, void *); void *arg; };

static void *stub_thread_main(void *p) {
    struct stub_job job = *(struct stub_job *) p;
    JNIEnv *env;
    free(p);
    (*stub_vm)->AttachCurrentThread(stub_vm, (void **) &env, NULL);
    stub_worker = 1;
    job.fn(env, job.arg);
    (*stub_vm)->DetachCurrentThread(stub_vm);
    return NULL;
}

static inline int stub_run_async(void (*fn)(JNIEnv *, void *), void *arg) {
    pthread_t t;
    struct stub_job *job = malloc(sizeof *job);
    int err;
    job->fn = fn;
    job->arg = arg;
    err = pthread_create(&t, NULL, stub_thread_main, job);
    if (err != 0) {
        free(job);
        return -err;
    }
    pthread_detach(t);
    return 0;
}

#endif
