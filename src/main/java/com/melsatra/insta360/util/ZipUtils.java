/*
 * Extracts every entry of a zip file into a folder and rebuilds the entries' relative folder
 * structure. The destination is made canonical once, and each entry's path is checked against it
 * before anything is written.
 */
package com.melsatra.insta360.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded zip (splash page, translation pack) into a folder.
 */
public class ZipUtils {

    /**
     * Entries keep their relative paths below destDir; an entry that would land outside it fails.
     */
    public static void unzip(File zip, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator stops a sibling folder whose name begins the same way, such as
        // "dest2" next to "dest", from passing the prefix test.
        String destPath = dest.getCanonicalPath() + File.separator;
        // try-with-resources closes the zip even when an entry fails; files written before the
        // failure are kept.
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // One buffer is reused for all entries.
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // Canonical paths resolve ".." segments and links, so the check compares where the
                // file would really be written.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the parent folders for entries that are stored without their own folder
                // entries.
                out.getParentFile().mkdirs();
                // Each entry's input and output streams are closed before the next entry is read.
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
