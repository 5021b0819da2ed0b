/*
 * Stream helpers for the virtual space's file handling.
 */
package com.elrozo.virtual.helper.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies what is left of the input to the output. Neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read only returns -1 at the end of the stream, so every byte left is copied in chunks of
        // at most 8192. Only the first count bytes of the buffer are written each time.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Flushing here hands data still held in a buffered output on before the method returns.
        out.flush();
    }
}
