/*
 * Each public method forwards to one private close that ignores null and any close error.
 */
package com.rensara.utils;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Null-safe closes that swallow the close error.
 */
public class IOUtils {
    public static void closeReader(Reader reader) {
        close(reader);
    }

    public static void closeInputStream(InputStream in) {
        close(in);
    }

    public static void closeOutputStream(OutputStream out) {
        close(out);
    }

    /**
     * Catching Exception means a failed close never masks an earlier error in a caller's finally
     * block.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
