/*
 * Copies an input stream into an output stream in chunks and closes Closeables while logging any
 * close failure. Both copy overloads delegate to copyStream, differing only in the buffer: one
 * takes a caller-chosen size, the other uses 4096 bytes. Neither overload closes the streams it is
 * given.
 */
package com.ixtabex.app.flow.files2.content;

import com.ixtabex.app.util.AppLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    public interface ProgressListener {
        /**
         * byteCount is the size of the latest chunk, not a running total; a listener must add the
         * values itself.
         */
        void onProgress(long byteCount);
    }

    private static byte[] defaultBuffer() {
        return createBuffer(4 * 1024);
    }

    private static byte[] createBuffer(int size) {
        return new byte[size];
    }

    private static long copyStream(InputStream from, OutputStream to, byte[] buffer,
                                   ProgressListener listener) throws IOException {
        long total = 0;

        int read;
        // read returns -1 at end of stream. For a 10000-byte stream with the default buffer, the
        // chunks might be 4096, 4096 and 1808, giving a total of 10000; read may also return
        // shorter chunks.
        while (-1 != (read = from.read(buffer))) {
            to.write(buffer, 0, read);

            total += read;

            if (listener != null) {
                listener.onProgress(read);
            }
        }

        return total;
    }

    public static long copy(InputStream from, OutputStream to, ProgressListener listener,
                            int bufferSize) throws IOException {
        // A negative size throws NegativeArraySizeException before any copying starts.
        byte[] buffer = createBuffer(bufferSize);

        return copyStream(from, to, buffer, listener);
    }

    public static long copy(InputStream from, OutputStream to, ProgressListener listener)
            throws IOException {
        return copyStream(from, to, defaultBuffer(), listener);
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                // The close failure is only logged and is not rethrown, so the caller cannot tell
                // that closing failed.
                AppLogger.YKN.logException(ex);
            }
        }
    }
}
