package com.a.a.a.a.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the app's own key; the cipher text travels as Base64 text.
 */
public class AesUtil {
    /**
     * AES picks the key size from the key length: these 16 UTF-8 bytes make AES-128, and any other
     * length fails in init.
     */
    private static final byte[] KEY = "rvf.allvideo.k16".getBytes(StandardCharsets.UTF_8);
    /**
     * A CBC IV must be exactly one 16-byte block, the same every call.
     */
    private static final byte[] IV = "rvf.allvideo.iv0".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher is built per call because a Cipher instance holds state and cannot be
        // shared between threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    /** Null stays null. */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Null stays null; text that is not this key's cipher text gives "", which no caller parses as JSON. */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The MIME decoder skips line breaks and other non-Base64 characters, so wrapped
            // cipher text still decodes.
            byte[] in = Base64.getMimeDecoder().decode(text.trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64 or a padding failure from a wrong key both end here.
            return "";
        }
    }
}
