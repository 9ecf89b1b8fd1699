/*
 * Decides whether a file is panoramic from its extension, ignoring case, and opens the file only
 * for jpg, jpeg or mp4.
 */
package com.melsatra.insta360.model.manager;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;

import java.io.File;

public class WorkUtils {

    public static boolean isPanorama(File file) {
        boolean result;
        String fileName = file.getName().toLowerCase();
        if (fileName.endsWith(".insp")) {
            result = true;
        } else if (fileName.endsWith(".insv")) {
            result = true;
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".mp4")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            int width = source.getWidth();
            int height = source.getHeight();
            // The float ratio must equal exactly 2. For example, 5760 × 2880 gives 2.0 and true,
            // while 4000 × 3000 gives about 1.33 and false. A height of 0 gives infinity or NaN,
            // so the result is false.
            result = (width * 1.0f / height == 2);
        } else {
            result = false;
        }
        return result;
    }

}
