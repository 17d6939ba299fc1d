/*
 * Encrypts and decrypts short strings with AES in CBC mode under a single key computed from a
 * constant string. encrypt puts a fresh 16-byte random IV before the cipher text and
 * Base64-encodes the whole. decrypt reads that same layout back, so it only accepts strings made
 * by encrypt.
 */
package cn.melrerix.app.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values UserPrefs stores: AES/CBC with a key derived from the package name, a random
 * IV in front of the cipher text, Base64 encoded. decrypt returns "" when the value cannot be read.
 */
public class CipherUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("cn.melrerix.app".getBytes("UTF-8"));
        // Keeps the first 16 of the digest's 32 bytes, giving an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            // Padding rounds up to whole 16-byte blocks. A 5-byte UTF-8 text gives 16 bytes here
            // and 32 with the IV.
            byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Unlike decrypt, a failure here is thrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Bytes 0 to 15 are the IV, and the cipher text starts at byte 16.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            // Bad Base64, input shorter than the IV, or a wrong key or padding all end here.
            return "";
        }
    }
}
