package com.ad.sdk.util;

import java.util.Base64;

/**
 * Encodes the plain copy of parameters handed to the game. This is Base64 (no line wrapping),
 * an encoding rather than encryption.
 */
public final class CryptoUtil {

    private static final CryptoUtil INSTANCE = new CryptoUtil();

    private CryptoUtil() {
    }

    public static CryptoUtil getInstance() {
        return INSTANCE;
    }

    /** Returns the Base64 encoding of {@code data}, or "" for null. */
    public String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.getEncoder().encodeToString(data);
    }
}
