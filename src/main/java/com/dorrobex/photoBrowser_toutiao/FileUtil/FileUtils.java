/*
 * Static helper that streams an InputStream into a file in 8 KB chunks.
 */
package com.dorrobex.photoBrowser_toutiao.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the stream into the file and closes both.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        // Try-with-resources closes both the caller's stream and the file, even when a read or
        // write fails.
        try (InputStream src = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = src.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
