/*
 * Encrypts and decrypts server traffic with AES in CBC mode and PKCS5 padding under a built-in
 * key. Each message is a fresh random 16-byte IV followed by the ciphertext, Base64-encoded as one
 * string. encrypt(String) and decrypt(InputStream) wrap the byte-level methods, which LogPacker
 * also calls with its own key.
 */
package com.ad.sdk.background.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务端通信的加解密：AES/CBC，随机IV放在密文前，整体Base64
 */
public class EncryptUtil {
    private static final byte[] TRANSPORT_KEY = "ad-sdk-transport".getBytes(StandardCharsets.UTF_8);
    /**
     * Equal to the AES block size, so the IV fills exactly one block.
     */
    private static final int IV_SIZE = 16;

    public static String encrypt(String plain) {
        try {
            // Security errors become unchecked. For example, 5 bytes of text pad to one 16-byte
            // block, the IV adds 16 more for 32 bytes, and Base64 turns those into 44 characters.
            return Base64.getEncoder().encodeToString(encrypt(TRANSPORT_KEY, plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(InputStream in) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The whole stream is read before decoding, and surrounding whitespace such as a trailing
        // newline is trimmed.
        byte[] data = Base64.getDecoder().decode(out.toString(StandardCharsets.UTF_8.name()).trim());
        return new String(decrypt(TRANSPORT_KEY, data), StandardCharsets.UTF_8);
    }

    static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
        // copyOf makes a buffer of the full length that already starts with the IV, so only the
        // body needs copying in after it.
        byte[] result = Arrays.copyOf(iv, IV_SIZE + body.length);
        System.arraycopy(body, 0, result, IV_SIZE, body.length);
        return result;
    }

    static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        // The first 16 bytes are taken as the IV and the rest as ciphertext, matching the layout
        // that encrypt writes.
        return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_SIZE)).doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
