/*
 * Keeps three float arrays for a (segmentsX+1) by (segmentsY+1) grid, each holding two values per
 * vertex. texCoords goes into the standard texture-coordinate buffer, and the other two go into GL
 * buffers that this object creates and deletes itself. createBuffers makes those two buffers and
 * then notifies the material: normalBuffer's handle goes to setAlphaBuffer and vertexBuffer's
 * handle to setSecondTexCoordBuffer. updateBuffers later overwrites all three streams from the
 * arrays.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.ext3d.shader.DualTextureAlphaMaterial;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.BufferInfo;
import org.rajawali3d.Geometry3D;
import org.rajawali3d.Object3D;

/**
 * Object carrying two extra per-vertex buffers whose handles are passed on to a material.
 */
public class GridGeometry extends Object3D {

    protected int segmentsX;
    protected int segmentsY;
    protected float[] texCoords;
    protected float[] vertices;
    protected float[] normals;
    protected BufferInfo vertexBuffer;
    protected BufferInfo normalBuffer;
    protected DualTextureAlphaMaterial listener;

    public GridGeometry(int segmentsX, int segmentsY) {
        super();
        this.segmentsX = segmentsX;
        this.segmentsY = segmentsY;

        // Every array holds two floats per vertex, so vertices and normals here are two-component
        // streams, not 3D positions or normals.
        texCoords = new float[(this.segmentsX + 1) * (this.segmentsY + 1) * 2];
        vertices = new float[(this.segmentsX + 1) * (this.segmentsY + 1) * 2];
        normals = new float[(this.segmentsX + 1) * (this.segmentsY + 1) * 2];

        // These two buffers are separate from the base geometry's own buffers and are float array
        // buffers.
        vertexBuffer = new BufferInfo();
        normalBuffer = new BufferInfo();
        vertexBuffer.target = GLES20.GL_ARRAY_BUFFER;
        vertexBuffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
        normalBuffer.target = GLES20.GL_ARRAY_BUFFER;
        normalBuffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
    }

    /**
     * Refreshes all three GPU streams from the current arrays; the arrays must keep their original
     * length, and vertexBuffer and normalBuffer must already have been created by createBuffers.
     */
    protected void updateBuffers() {
        Log.i("Geometry", "updateBuffers");

        FloatBuffer textCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textCoordBuffer.put(texCoords);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), textCoordBuffer, 0);

        FloatBuffer vertexBuf = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuf.put(vertices);
        mGeometry.changeBufferData(vertexBuffer, vertexBuf, 0);

        FloatBuffer normalBuf = ByteBuffer.allocateDirect(normals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normalBuf.put(normals);
        mGeometry.changeBufferData(normalBuffer, normalBuf, 0);
    }

    @Override
    public void destroy() {
        // Deletes the GL buffers this object owns before the base class tears down its own
        // geometry; like any GLES20 call, this needs the GL context to be current.
        if (vertexBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{vertexBuffer.bufferHandle}, 0);
            if (vertexBuffer.buffer != null) {
                vertexBuffer.buffer.clear();
                vertexBuffer.buffer = null;
            }
            vertexBuffer = null;
        }

        if (normalBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{normalBuffer.bufferHandle}, 0);
            if (normalBuffer.buffer != null) {
                normalBuffer.buffer.clear();
                normalBuffer.buffer = null;
            }
            normalBuffer = null;
        }

        texCoords = null;
        normals = null;
        vertices = null;

        super.destroy();
    }

    /**
     * Copies the arrays into direct native-order buffers and creates GL buffers from them; the
     * listener is told only afterwards, because the handles come from createBuffer.
     */
    protected void createBuffers() {
        FloatBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer nbb = ByteBuffer.allocateDirect(normals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vbb.put(vertices);
        nbb.put(normals);
        vertexBuffer.buffer = vbb;
        normalBuffer.buffer = nbb;
        mGeometry.createBuffer(vertexBuffer);
        mGeometry.createBuffer(normalBuffer);
        notifyBuffers();
    }

    // Hands the GL buffer handles to the attached material.
    protected void notifyBuffers() {
        if (listener != null) {
            listener.setAlphaBuffer(normalBuffer.bufferHandle);
            listener.setSecondTexCoordBuffer(vertexBuffer.bufferHandle);
        }
    }

    /**
     * Notifies immediately, so a material attached after createBuffers still receives the current
     * handles.
     */
    public void setListener(DualTextureAlphaMaterial listener) {
        this.listener = listener;
        notifyBuffers();
    }
}
