package com.jalvelia.android.newproducts.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password protection for the sign-in requests. Both methods return upper-case hex; callers
 * lower-case it before sending.
 */
public class Encryptor {

    /** AES-128 key shared with the API server (16 bytes). */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * AES-128 (ECB, PKCS5 padding) of the UTF-8 password, hex encoded.
     */
    public static String encryptPasswordWithAES128(String password) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return toHex(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * SHA-256 of the universe code followed by the password (UTF-8), hex encoded.
     */
    public static String encryptPasswordWithSHA(String password, String universeCode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest((universeCode + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
