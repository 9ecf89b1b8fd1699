/* Stand-in for libartracker.so (com.melsatra.algorithm.KCFTracker): it follows nothing, the
 * tracked region stays the one given to init, and update reports it as found. */
#include "stub.h"

#define P(name) Java_com_melsatra_algorithm_KCFTracker_##name
#define F "mNativeTracker"

static const char *sides[] = {"left", "top", "right", "bottom"};

static void rect(JNIEnv *env, jobject r, jint *v, int write) {
    jclass c = (*env)->GetObjectClass(env, r);
    int i;
    for (i = 0; i < 4; i++) {
        jfieldID f = (*env)->GetFieldID(env, c, sides[i], "I");
        if (write) (*env)->SetIntField(env, r, f, v[i]);
        else v[i] = (*env)->GetIntField(env, r, f);
    }
}

JNIEXPORT void JNICALL P(init)(JNIEnv *env, jobject obj, jobject frame, jobject roi) {
    jint *v = stub_get(env, obj, F);
    if (v == NULL) stub_set(env, obj, F, v = calloc(4, sizeof(jint)));
    if (roi != NULL) rect(env, roi, v, 0);
}

JNIEXPORT jboolean JNICALL P(update)(JNIEnv *env, jobject obj, jobject frame, jobject roi) {
    jint *v = stub_get(env, obj, F);
    if (v == NULL || roi == NULL) return JNI_FALSE;
    rect(env, roi, v, 1);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL P(deinit)(JNIEnv *env, jobject obj) {
    free(stub_get(env, obj, F));
    stub_set(env, obj, F, NULL);
}
