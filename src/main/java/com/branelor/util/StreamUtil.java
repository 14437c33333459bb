package com.branelor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(inputStream, out);
        } finally {
            // The stream is closed even when reading fails.
            inputStream.close();
        }
        // The whole content is held in memory before it is decoded.
        return out.toString("UTF-8");
    }

    /** Writes what is left of the input to the output; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // The data is copied in 8 KB chunks.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
