/*
 * Lets a shader built from caller-supplied source take uniforms by name. setUniform stores values
 * in a map, replacing any earlier value of the same name. setLocations caches uniform locations
 * for the names known when the program links. applyParams resolves names added later on demand and
 * uploads each value with the GL call chosen by its runtime type. Names in attributeBuffers are
 * enabled at link time and pointed at their client-side buffers on each applyParams.
 */
package com.melsatra.insta360.sdk.render.ext3d.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;

public class UniformParamMaterial extends org.rajawali3d.materials.c.c {

    /**
     * Locations are cached even when negative, so a name the program lacks is looked up once and
     * then skipped.
     */
    public HashMap<String, Integer> uniformLocations = new HashMap<>();
    private HashMap<String, Object> uniformValues = new HashMap<>();
    private HashMap<String, Integer> attributeLocations = new HashMap<>();
    private HashMap<String, FloatBuffer> attributeBuffers = new HashMap<>();
    /**
     * Stays -1 until setLocations runs; applyParams uses it to tell whether a lookup is possible
     * yet.
     */
    private int linkedProgramHandle = -1;

    public UniformParamMaterial(String shaderCode) {
        super(shaderCode);
    }

    public void setUniform(String name, Float uniform) {
        uniformValues.put(name, uniform);
    }

    public void setUniform(String name, Integer uniform) {
        uniformValues.put(name, uniform);
    }

    public void setUniform(String name, Matrix4 uniform) {
        uniformValues.put(name, uniform);
    }


    @Override
    public void setLocations(int programHandle) {
        super.setLocations(programHandle);
        linkedProgramHandle = programHandle;
        for (String key : uniformValues.keySet()) {
            int location = getUniformLocation(programHandle, key);
            uniformLocations.put(key, location);
        }
        for (String key : attributeBuffers.keySet()) {
            int location = GLES20.glGetAttribLocation(programHandle, key);
            GLES20.glEnableVertexAttribArray(location);
            attributeLocations.put(key, location);
        }
    }

    @Override
    public void applyParams() {
        super.applyParams();
        for (String key : uniformValues.keySet()) {
            // A name first set after linking is looked up here; before any link it is skipped
            // instead of unboxing null.
            if (uniformLocations.get(key) == null) {
                if (linkedProgramHandle < 0) {
                    continue;
                }
                uniformLocations.put(key, getUniformLocation(linkedProgramHandle, key));
            }
            int location = uniformLocations.get(key);
            // A negative location means the linked program has no active uniform of that name, so
            // nothing is uploaded.
            if (location >= 0) {

                Object value = uniformValues.get(key);
                // Uploads by type: Float uses 1f, Vector2 uses 2fv and Matrix4 a 4x4 matrix.
                // float[] is a 3x3 matrix read as nine floats from index 0, Vector3 uses 3fv and
                // Integer uses 1i. Any other type is skipped without error.
                if (value instanceof Float) {
                    float v = (float) value;
                    GLES20.glUniform1f(location, v);
                } else if (value instanceof Vector2) {
                    float[] data = new float[2];
                    data[0] = (float) ((Vector2) value).getX();
                    data[1] = (float) ((Vector2) value).getY();
                    GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(data));
                } else if (value instanceof Matrix4) {
                    Matrix4 m4 = (Matrix4) value;
                    GLES20.glUniformMatrix4fv(location, 1, false, m4.getFloatValues(), 0);
                } else if (value instanceof float[]) {
                    GLES20.glUniformMatrix3fv(location, 1, false, (float[]) value, 0);
                } else if (value instanceof Vector3) {
                    Vector3 v3 = (Vector3) value;
                    GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(new float[]{(float) v3.x, (float) v3.y, (float) v3.z}));
                } else if (value instanceof Integer) {
                    int v = (int) value;
                    GLES20.glUniform1i(location, v);
                }
            }
        }
        for (String key : attributeBuffers.keySet()) {
            int location = attributeLocations.get(key);
            if (location >= 0) {
                // Each attribute takes two tightly packed floats per vertex.
                GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, attributeBuffers.get(key));
            }
        }
    }
}
