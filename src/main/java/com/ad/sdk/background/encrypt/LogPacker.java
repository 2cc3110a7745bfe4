/*
 * Encrypts log files for upload. createKeyMap makes a random 16-byte key and a timestamp, and
 * getFileKey gives that key to encryptFile. getUploadKey encrypts "time:key" with the transport
 * encryption, so both keys must come from the same map.
 */
package com.ad.sdk.background.encrypt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志上传前的加密：每次上传一个随机的文件密钥，密钥本身用通信密钥加密后随文件上传
 */
public class LogPacker {

    public static Map<String, Object> createKeyMap() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put("key", Base64.getEncoder().encodeToString(key));
        keyMap.put("time", System.currentTimeMillis());
        return keyMap;
    }

    /**
     * 加密日志文件用的密钥
     */
    public static String getFileKey(Map<String, Object> keyMap) {
        return (String) keyMap.get("key");
    }

    /**
     * 随文件上传的密钥（已加密）
     */
    public static String getUploadKey(Map<String, Object> keyMap) {
        return EncryptUtil.encrypt(keyMap.get("time") + ":" + keyMap.get("key"));
    }

    public static void encryptFile(String srcPath, String destPath, String fileKey) throws IOException, GeneralSecurityException {
        byte[] data = Files.readAllBytes(new File(srcPath).toPath());
        // The file key is Base64-decoded back to its 16 bytes, and the output file holds raw
        // IV-plus-ciphertext bytes, not Base64.
        Files.write(new File(destPath).toPath(), EncryptUtil.encrypt(Base64.getDecoder().decode(fileKey), data));
    }
}
