/* Stand-in for libgyrostabilizer.so (com.melsatra.algorithm.GyroStabilizer): no filter, the
 * orientation is the plain integral of the gyro rates (rad/s) fed in; it starts as identity. */
#include <math.h>
#include "stub.h"

typedef struct {
    double r[9];     /* row-major 3x3 rotation */
    double last_ts;  /* seconds, < 0 before the first sample */
} Gyro;

#define F "mNativeInstance"

static void rotate(Gyro *g, double wx, double wy, double wz, double dt) {
    double a = sqrt(wx * wx + wy * wy + wz * wz) * dt, k[3], s, c, d[9], n[9];
    int i, j, m;
    if (a == 0) return;
    k[0] = wx * dt / a; k[1] = wy * dt / a; k[2] = wz * dt / a;
    s = sin(a); c = cos(a);
    /* Rodrigues: d = I*c + s*[k]x + (1-c)*k*k^T */
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            d[i * 3 + j] = (i == j ? c : 0) + (1 - c) * k[i] * k[j];
    d[1] -= s * k[2]; d[3] += s * k[2];
    d[2] += s * k[1]; d[6] -= s * k[1];
    d[5] -= s * k[0]; d[7] += s * k[0];
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            for (n[i * 3 + j] = 0, m = 0; m < 3; m++)
                n[i * 3 + j] += g->r[i * 3 + m] * d[m * 3 + j];
    memcpy(g->r, n, sizeof n);
}

static void input(Gyro *g, const double *w, double ts) {
    if (g->last_ts >= 0 && ts > g->last_ts) rotate(g, w[0], w[1], w[2], ts - g->last_ts);
    g->last_ts = ts;
}

/* writes the 3x3 matrix into a 9-element array, or as the upper left of a 16-element one */
static jint put(JNIEnv *env, const double *r, jdoubleArray out) {
    double m[16] = {0};
    jsize len = (*env)->GetArrayLength(env, out);
    int i;
    if (len >= 16) {
        for (i = 0; i < 9; i++) m[(i / 3) * 4 + i % 3] = r[i];
        m[15] = 1;
        (*env)->SetDoubleArrayRegion(env, out, 0, 16, m);
    } else if (len >= 9) {
        (*env)->SetDoubleArrayRegion(env, out, 0, 9, r);
    } else {
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeCreate(JNIEnv *env, jobject obj, jint gyroType, jint filterType) {
    Gyro *g = calloc(1, sizeof *g);
    g->r[0] = g->r[4] = g->r[8] = 1;
    g->last_ts = -1;
    stub_set(env, obj, F, g);
}

JNIEXPORT void JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeDestroy(JNIEnv *env, jobject obj) {
    free(stub_get(env, obj, F));
    stub_set(env, obj, F, NULL);
}

JNIEXPORT jint JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeInputGyroData(JNIEnv *env, jobject obj, jfloatArray accel, jfloatArray gyro, jdouble ts) {
    Gyro *g = stub_get(env, obj, F);
    jfloat f[3];
    double w[3];
    if (g == NULL || gyro == NULL || (*env)->GetArrayLength(env, gyro) < 3) return -1;
    (*env)->GetFloatArrayRegion(env, gyro, 0, 3, f);
    w[0] = f[0]; w[1] = f[1]; w[2] = f[2];
    input(g, w, ts);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeInputGyroDataDouble(JNIEnv *env, jobject obj, jdoubleArray accel, jdoubleArray gyro, jdouble ts) {
    Gyro *g = stub_get(env, obj, F);
    double w[3];
    if (g == NULL || gyro == NULL || (*env)->GetArrayLength(env, gyro) < 3) return -1;
    (*env)->GetDoubleArrayRegion(env, gyro, 0, 3, w);
    input(g, w, ts);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeGetPredictedMatrix(JNIEnv *env, jobject obj, jdoubleArray m, jdouble ahead) {
    Gyro *g = stub_get(env, obj, F);
    return g == NULL ? -1 : put(env, g->r, m);
}

JNIEXPORT jint JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeGetSmoothedMatrix(JNIEnv *env, jobject obj, jdoubleArray m, jdouble ts) {
    Gyro *g = stub_get(env, obj, F);
    return g == NULL ? -1 : put(env, g->r, m);
}

static void copy9(JNIEnv *env, jdoubleArray in, jdoubleArray out) {
    double m[9];
    if (out == NULL) return;
    (*env)->GetDoubleArrayRegion(env, in, 0, 9, m);
    (*env)->SetDoubleArrayRegion(env, out, 0, 9, m);
}

/* the stand-in keeps one frame: yaw is not separated and the base rotation is identity */
JNIEXPORT void JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeRemoveYawRotations(JNIEnv *env, jclass cls, jdoubleArray in, jdoubleArray out) {
    copy9(env, in, out);
}

JNIEXPORT void JNICALL Java_com_melsatra_algorithm_GyroStabilizer_nativeFocusedToCameraBaseRotation(JNIEnv *env, jclass cls, jdoubleArray in, jdoubleArray out) {
    copy9(env, in, out);
}
