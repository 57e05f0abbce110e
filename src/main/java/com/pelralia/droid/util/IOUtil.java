package com.pelralia.droid.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOUtil {

    /** Closes the stream, ignoring null and any error on close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
            }
        }
    }
}
