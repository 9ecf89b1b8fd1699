/* Stand-in for libarblender.so (com.melsatra.algorithm.Offset): the offset is kept as it is
 * given, with no conversion to the 120 fps lens layout. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_melsatra_algorithm_Offset_nativeNormal2One120fps(JNIEnv *env, jclass cls, jstring offset) {
    return offset;
}
