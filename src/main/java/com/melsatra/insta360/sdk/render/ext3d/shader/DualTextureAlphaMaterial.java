/*
 * Adds a second texture-coordinate attribute and a per-vertex alpha attribute, each two floats
 * wide, on top of the inherited shader setup. initialize declares the attributes and their
 * varyings. setLocations looks up their locations in the linked program. applyParams binds the GL
 * buffer names last given through the two setters and points each attribute at its buffer.
 */
package com.melsatra.insta360.sdk.render.ext3d.shader;

import android.opengl.GLES20;

public class DualTextureAlphaMaterial extends org.rajawali3d.materials.c.e {

    private int alphaBuffer;
    private org.rajawali3d.materials.c.b.q alphaAttrib;
    private org.rajawali3d.materials.c.b.q alphaVarying;
    private int secondTexCoordBuffer;
    private org.rajawali3d.materials.c.b.q secondTexCoordAttrib;
    private org.rajawali3d.materials.c.b.q secondTexCoordVarying;
    private int secondTexCoordLocation;
    private int alphaLocation;

    @Override
    public void initialize() {
        super.initialize();

        secondTexCoordAttrib = addAttribute("aSecondTextureCoord", org.rajawali3d.materials.c.b.a.VEC2);
        alphaAttrib = addAttribute("aAlpha", org.rajawali3d.materials.c.b.a.VEC2);
        alphaVarying = addVarying("vAlpha", org.rajawali3d.materials.c.b.a.VEC2);

        secondTexCoordVarying = addVarying("vSecondTextureCoord", org.rajawali3d.materials.c.b.a.VEC2);
    }

    @Override
    public void setLocations(int programHandle) {
        // Both locations are looked up before the inherited setLocations runs.
        secondTexCoordLocation = getAttribLocation(programHandle, "aSecondTextureCoord");
        alphaLocation = getAttribLocation(programHandle, "aAlpha");
        super.setLocations(programHandle);
    }

    @Override
    public void applyParams() {
        super.applyParams();

        // Each attribute reads tightly packed pairs of floats from offset 0 of its own buffer;
        // alphaBuffer is left bound to GL_ARRAY_BUFFER afterward.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, secondTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(secondTexCoordLocation);
        GLES20.glVertexAttribPointer(secondTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, alphaBuffer);
        GLES20.glEnableVertexAttribArray(alphaLocation);
        GLES20.glVertexAttribPointer(alphaLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
    }

    @Override
    public void main() {
        super.main();

        secondTexCoordVarying.e(secondTexCoordAttrib);
        alphaVarying.e(alphaAttrib);
    }

    public void setAlphaBuffer(int alphaBuffer) {
        this.alphaBuffer = alphaBuffer;
    }

    public void setSecondTexCoordBuffer(int secondTexCoordBuffer) {
        this.secondTexCoordBuffer = secondTexCoordBuffer;
    }
}
