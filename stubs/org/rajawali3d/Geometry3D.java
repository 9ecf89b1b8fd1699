/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): vertex data of a mesh, kept in client buffers (no GL upload). */
package org.rajawali3d;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Geometry3D {
    public enum BufferType { FLOAT_BUFFER, INT_BUFFER }

    private final BufferInfo vertexBufferInfo = new BufferInfo();
    private final BufferInfo normalBufferInfo = new BufferInfo();
    private final BufferInfo texCoordBufferInfo = new BufferInfo();
    private final BufferInfo texCoordBufferInfo2 = new BufferInfo();
    private final BufferInfo colorBufferInfo = new BufferInfo();
    private final BufferInfo indexBufferInfo = new BufferInfo();
    private static int sNextHandle = 1;

    /** The stand-in's buffer handles: unique numbers, no GL buffer behind them. */
    private static synchronized int nextHandle() {
        return sNextHandle++;
    }

    public static FloatBuffer floatBuffer(float[] data) {
        if (data == null) {
            return null;
        }
        FloatBuffer b = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(data).position(0);
        return b;
    }

    public void setData(float[] vertices, float[] normals, float[] textureCoords, float[] textureCoords2,
                        float[] colors, int[] indices) {
        setVertices(vertices);
        setBuffer(normalBufferInfo, floatBuffer(normals));
        setBuffer(texCoordBufferInfo, floatBuffer(textureCoords));
        setBuffer(texCoordBufferInfo2, floatBuffer(textureCoords2));
        setBuffer(colorBufferInfo, floatBuffer(colors));
        setIndices(indices);
    }

    private static void setBuffer(BufferInfo info, Buffer buffer) {
        info.buffer = buffer;
        info.bufferType = buffer instanceof IntBuffer ? BufferType.INT_BUFFER : BufferType.FLOAT_BUFFER;
        if (buffer != null && info.bufferHandle < 0) {
            info.bufferHandle = nextHandle();
        }
    }

    public void setVertices(float[] vertices) {
        setBuffer(vertexBufferInfo, floatBuffer(vertices));
    }

    public void setVertices(float[] vertices, boolean override) {
        setVertices(vertices);
    }

    public void setIndices(int[] indices, boolean override) {
        setIndices(indices);
    }

    public void createBuffer(BufferInfo info) {
        createBuffer(info, info.bufferType, info.buffer, info.target);
    }

    public void setIndices(int[] indices) {
        IntBuffer b = null;
        if (indices != null) {
            b = ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            b.put(indices).position(0);
        }
        setBuffer(indexBufferInfo, b);
    }

    public void createBuffer(BufferInfo info, BufferType type, Buffer buffer, int target) {
        info.bufferType = type;
        info.buffer = buffer;
        info.target = target;
        if (info.bufferHandle < 0) {
            info.bufferHandle = nextHandle();
        }
    }

    /** Copies the new data into the buffer at the given element index. */
    public void changeBufferData(BufferInfo info, Buffer newData, int index) {
        newData.position(0);
        // Data lands in the client buffer rather than in GL as in Rajawali: a 12-float buffer
        // takes 6 floats at index 3 into elements 3 to 8, but at index 8 (8 + 6 > 12) newData
        // replaces the buffer.
        if (info.buffer instanceof FloatBuffer && newData instanceof FloatBuffer
                && ((FloatBuffer) info.buffer).capacity() >= index + newData.capacity()) {
            FloatBuffer dst = (FloatBuffer) info.buffer;
            dst.position(index);
            dst.put((FloatBuffer) newData);
            dst.position(0);
        } else {
            info.buffer = newData;
        }
        newData.position(0);
    }

    public void changeBufferData(BufferInfo info, Buffer newData, int index, boolean resizeBuffer) {
        changeBufferData(info, newData, index);
    }

    public BufferInfo getVertexBufferInfo() { return vertexBufferInfo; }
    public BufferInfo getTexCoordBufferInfo() { return texCoordBufferInfo; }
    public BufferInfo getTexCoordBufferInfo2() { return texCoordBufferInfo2; }
    public BufferInfo getColorBufferInfo() { return colorBufferInfo; }
    public BufferInfo getIndexBufferInfo() { return indexBufferInfo; }

    public FloatBuffer getVertices() { return (FloatBuffer) vertexBufferInfo.buffer; }
}
