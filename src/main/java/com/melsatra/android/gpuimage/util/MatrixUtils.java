/*
 * Keeps model, camera and projection matrices for OpenGL ES drawing and combines them as
 * projection × camera × model in getFinalMatrix. The intended order is to set a camera and one
 * projection, then apply translate, rotate, scale or matrix to the model, then fetch the final
 * matrix. Until a camera and a projection are set, those arrays stay all zeros, and so does the
 * result.
 */
package com.melsatra.android.gpuimage.util;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MatrixUtils {

    private float[] modelMatrix;

    private float[] projMatrix = new float[16];
    private float[] cameraMatrix = new float[16];

    public FloatBuffer cameraFB;

    /**
     * 视点坐标(eyePosition)
     */
    ByteBuffer cameraByteBuffer = ByteBuffer.allocateDirect(4 * 3);
    float[] cameraPosition = new float[3];

    float[] finalMatrix = new float[16];

    public MatrixUtils() {
        initModelMatrix();
    }

    private void initModelMatrix() {
        modelMatrix = new float[16];
        // A zero-degree rotation leaves modelMatrix as the identity.
        Matrix.setRotateM(modelMatrix, 0, 0, 1.0F, 0, 0);
    }

    /**
     * Each transform post-multiplies modelMatrix in place, so the transform applied last acts on
     * vertices first.
     */
    public void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }


    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(modelMatrix, 0, angle, x, y, z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    /**
     * Post-multiplies by matrix into a new array. An array returned earlier by getMMatrix
     * therefore keeps its old values.
     */
    public void matrix(float[] matrix) {
        float[] tempMatrix = new float[16];
        Matrix.multiplyMM(tempMatrix, 0, modelMatrix, 0, matrix, 0);
        modelMatrix = tempMatrix;
    }

    //设置摄像机
    public void setCamera(float cx, float cy, float cz,
                          float tx, float ty, float tz,
                          float upx, float upy, float upz) {
        Matrix.setLookAtM(cameraMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
        cameraPosition[0]=cx;
        cameraPosition[1]=cy;
        cameraPosition[2]=cz;
        ((Buffer) cameraByteBuffer).clear();
        // After clear resets the position to 0, native byte order lets GL read the floats.
        // position(0) then rewinds the buffer after the three puts, so readers start at x.
        // cameraFB stays null until setCamera is first called.
        cameraByteBuffer.order(ByteOrder.nativeOrder());
        cameraFB = cameraByteBuffer.asFloatBuffer();
        cameraFB.put(cameraPosition);
        ((Buffer) cameraFB).position(0);
    }

    //设置透视投影
    public void setProjectFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setToPerspective(float fovy, float aspect, float zNear, float zFar) {
        Matrix.perspectiveM(projMatrix, 0, fovy, aspect, zNear, zFar);
    }

    //设置正交投影
    public void setProjectOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(projMatrix, 0, left, right, bottom, top, near, far);
    }


    /**
     * Returns the same shared array on each call, and the next call overwrites its contents.
     */
    public float[] getFinalMatrix() {
        Matrix.multiplyMM(finalMatrix, 0, cameraMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(finalMatrix, 0, projMatrix, 0, finalMatrix, 0);
        return finalMatrix;
    }

    public float[] getMMatrix() {
        return modelMatrix;
    }

    public float[] getProjMatrix() {
        return projMatrix;
    }

    public float[] getCaMatrix() {
        return cameraMatrix;
    }

}
