/*
 * Reads one pending GL error flag. On any error it logs and then throws a RuntimeException
 * carrying the tag, the numeric code and the GLU description.
 */
package com.melsatra.android.gpuimage.util;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;

public class GLErrorChecker {

    public static void checkGLError(String tag) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String errorMsg = GLU.gluErrorString(error);
            Log.e("GLErrorChecker", tag + "[" + error + "]: " + errorMsg);
            throw new RuntimeException(tag + "[" + error + "]: " + errorMsg);
        }
    }
}
