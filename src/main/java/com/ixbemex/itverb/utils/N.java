/*
 * Loads a native library when the class loads and decodes strings with it. decrypt Base64-decodes
 * the input with no padding or line wrapping, then XORs each byte with the key followed by the
 * native password, repeating that combined key over the length. The result becomes a String in the
 * platform default charset. getUrlDbUpdate also comes from the native library.
 */
package com.ixbemex.itverb.utils;

import android.util.Base64;

public class N {
    static {
        System.loadLibrary("module");
    }

    public static String decrypt(String source, String key) {
        String combinedKey = key + getPassword();
        byte[] encrypted = Base64.decode(source, Base64.NO_PADDING | Base64.NO_WRAP);
        byte[] decoded = xorBytes(encrypted, combinedKey.getBytes());
        return new String(decoded);
    }

    private static byte[] xorBytes(byte[] encrypted, byte[] combined) {
        int len = encrypted.length;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            int index = i % combined.length;
            result[i] = (byte)(encrypted[i] ^ combined[index]);
        }

        return result;
    }

    public static native String getPassword();

    public static native String getUrlDbUpdate();
}
