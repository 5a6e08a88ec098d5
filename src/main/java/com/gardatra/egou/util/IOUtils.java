/*
 * Holds the stream copy helper that UpdateService uses to write a download to disk.
 */
package com.gardatra.egou.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Copies everything left in in to out. Neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // Reads up to 4096 bytes at a time until read returns -1 at end of stream, and writes only
        // the bytes actually read, so a short last chunk is copied as is.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
