/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): reads a raw shader resource as text through the context of the last renderer made. */
package org.rajawali3d.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class RawShaderLoader {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String fetch(int resourceId) {
        if (sContext == null) {
            throw new IllegalStateException("No renderer has been created: no context to load shaders from");
        }
        try (InputStream in = sContext.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Text is returned as read, and a read error throws. Rajawali's loader rejoins lines
            // with newlines and only logs errors.
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException("Could not read shader resource " + resourceId, e);
        }
    }
}
