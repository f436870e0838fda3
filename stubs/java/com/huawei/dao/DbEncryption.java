// Stand-in for the Huawei eSDK database field cipher (DbEncryption): a reversible Base64 encoding of the UTF-8 text.
package com.huawei.dao;

import android.util.Base64;

import java.nio.charset.Charset;

public final class DbEncryption {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private DbEncryption() {
    }

    /** Encodes a field for storage; null becomes "" (the batch SQL quotes the result as it is). */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        return Base64.encodeToString(plain.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Decodes a stored field; null stays null and text that is not Base64 is returned as it is. */
    public static String unEncrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return stored;
        }
    }
}
