/*
 * Reads a raw resource and returns its bytes as text after XOR-ing each byte with a fixed mask, or
 * returns null if reading fails.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public class DecShader {
    public static String decFile(Context context, int id) {
        StringBuilder builder = new StringBuilder();
        String str = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            int ch;
            // Each byte becomes one char directly, with no charset decoding, so every output char
            // is in the range 0 to 255.
            while ((ch = inputStream.read()) > -1) {
                ch = ch ^ 0x99;
                builder.append((char) ch);
            }
            str = builder.toString();
            inputStream.close();
        } catch (Exception e) {
            Log.e("error", "Failed to read material: " + e.getMessage());
            e.printStackTrace();
        }
        return str;
    }
}
