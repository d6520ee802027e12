/*
 * Decrypts configuration values written as ENC(Base64 text) with AES in ECB mode and PKCS5
 * padding, and returns any other value, or any value when the key is null, unchanged. The key's
 * UTF-8 bytes are the AES key, so the key text must encode to 16, 24 or 32 bytes.
 */
package com.brasanor.util;

import com.brasanor.lang.BusinessRuntimeException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 〈配置项密文解密〉<br>
 * 密文写作ENC(Base64密文)，AES/ECB/PKCS5Padding加密，密钥为key的UTF-8字节（16/24/32字节）；
 * 没有key或不是密文的值原样返回。
 */
public class CipherTextUtil {
    private static final String PREFIX = "ENC(";
    private static final String SUFFIX = ")";

    public static String decode(String key, String value) {
        if (key == null || value == null || !value.startsWith(PREFIX) || !value.endsWith(SUFFIX)) {
            return value;
        }
        // For "ENC(abc=)" this keeps "abc=", the Base64 text inside the wrapper.
        String cipherText = value.substring(PREFIX.length(), value.length() - SUFFIX.length());
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A wrong key length, bad Base64 or bad padding all surface here with the cause kept.
            throw new BusinessRuntimeException("配置项解密失败", e);
        }
    }
}
