/*
 * Two-input filter whose shader receives a rectangle uniform named boarder. Just before each draw,
 * the pixel rectangle set by setBoarder is divided by the output size, giving fractions from 0 to
 * 1.
 */
package com.melsatra.android.gpuimage;

import android.opengl.GLES20;

import com.melsatra.android.gpuimage.extra.base.GPUImageTwoInputFilter;
import com.melsatra.insta360.arutils.utils.CropRect;

/**
 * Blends the second input (source over) onto the image inside a rectangle of the output (the
 * watermark): setBoarder gives the rectangle in output pixels.
 */
public class GPUImageSourceOverBlendFilter extends GPUImageTwoInputFilter {
    /**
     * Rectangle in output pixels; while it is null the uniform is not set.
     */
    private CropRect boarder;
    private int uniformBoarder;

    public GPUImageSourceOverBlendFilter() {
        super(NO_FILTER_FRAGMENT_SHADER);
    }

    public void setBoarder(CropRect boarder) {
        this.boarder = boarder;
    }

    public CropRect getBoarder() {
        return boarder;
    }

    @Override
    public void onInit() {
        super.onInit();
        uniformBoarder = GLES20.glGetUniformLocation(getProgram(), "boarder");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Skipped while the rectangle is null or no output size is known, which also avoids
        // dividing by zero. On a 1000-wide output, left 100 and right 300 send 0.1 and 0.3.
        if (boarder != null && outputWidth > 0 && outputHeight > 0) {
            GLES20.glUniform4f(uniformBoarder, (float) boarder.left / outputWidth, (float) boarder.top / outputHeight,
                    (float) boarder.right / outputWidth, (float) boarder.bottom / outputHeight);
        }
    }
}
