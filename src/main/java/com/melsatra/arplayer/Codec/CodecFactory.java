/*
 * Chooses a decoder for a format's MIME type. For H.264 (AVC) it first tries
 * MCodec.createDecoderByType, printing and dropping any IOException. Any other type, or an AVC
 * attempt that throws or returns null, falls back to FFCodec.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaFormat;

import java.io.IOException;

public class CodecFactory {

    public static ICodec create(MediaFormat format) throws IOException {
        ICodec codec = null;

        String mime = format.getString(MediaFormat.KEY_MIME);
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            try {
                codec = MCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (codec == null) {
            codec = FFCodec.createDecoderByType(mime);
        }

        return codec;
    }

}
