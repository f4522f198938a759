package com.rensara.utils;

import android.util.Base64;

/**
 * Base64 for keys and signatures, without line breaks.
 */
public class EGBase64 {
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        // NO_WRAP: the output is one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
