/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a shader keeping its source, variables and uniform values; no GL program is compiled. */
package org.rajawali3d.materials.shaders;

import android.opengl.GLES20;

import org.rajawali3d.materials.c.b.a;
import org.rajawali3d.materials.c.b.q;
import org.rajawali3d.util.RawShaderLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AShader {
    protected final Map<String, q> mAttributes = new LinkedHashMap<>();
    protected final Map<String, q> mVaryings = new LinkedHashMap<>();
    protected final Map<String, Object> mUniformValues = new LinkedHashMap<>();

    protected AShader() {
    }

    /**
     * The source is dropped in this stub, whereas Rajawali's shader keeps it to compile.
     */
    protected AShader(String shaderString) {
    }

    protected AShader(int resourceId) {
        this(RawShaderLoader.fetch(resourceId));
    }

    public void setNeedsBuild(boolean needsBuild) {
    }

    public void initialize() {
    }

    public void main() {
    }

    public void setLocations(int programHandle) {
    }

    public void applyParams() {
    }

    public q addAttribute(String name, a dataType) {
        q v = new q(name, dataType);
        mAttributes.put(name, v);
        return v;
    }

    public q addVarying(String name, a dataType) {
        q v = new q(name, dataType);
        mVaryings.put(name, v);
        return v;
    }

    protected int getUniformLocation(int programHandle, String name) {
        return GLES20.glGetUniformLocation(programHandle, name);
    }

    protected int getAttribLocation(int programHandle, String name) {
        return GLES20.glGetAttribLocation(programHandle, name);
    }

    /**
     * These setters only record values by name here, while Rajawali's shaders send uniform values
     * to GL.
     */
    public void setUniform1f(String name, float value) {
        mUniformValues.put(name, value);
    }

    public void setUniform1i(String name, int value) {
        mUniformValues.put(name, value);
    }

    public void setUniform3fv(String name, float[] value) {
        mUniformValues.put(name, value.clone());
    }

    public void setUniformMatrix4fv(String name, float[] value) {
        mUniformValues.put(name, value.clone());
    }
}
