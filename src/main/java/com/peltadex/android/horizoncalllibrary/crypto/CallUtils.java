/*
 * Encrypts text so that the output carries its own IV, letting a receiver split the first 16 bytes
 * off before decrypting. One SecureRandom, shared by all calls, makes every IV.
 */
package com.peltadex.android.horizoncalllibrary.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message encryption.
 */
public class CallUtils {
    /**
     * SecureRandom can be shared between threads, so one instance serves all calls.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * AES/CBC/PKCS5Padding of the text's UTF-8 bytes with the first 16 bytes of SHA-256(key) as
     * the key; the result is a fresh random 16-byte IV followed by the ciphertext.
     */
    public static byte[] encrypt(String text, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        // Hashing turns a key of any length into 32 bytes, and keeping 16 gives AES-128; a 5-byte
        // key still yields a valid 16-byte key.
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        byte[] iv = new byte[16];
        // A new IV on each call makes the same text and key give different output each time.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        // Padding always adds 1 to 16 bytes: 5 bytes of text give 16 bytes, 16 give 32, so the
        // result is 21 or 48 bytes with the IV.
        byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] result = new byte[iv.length + sealed.length];
        // IV at offset 0, ciphertext from offset 16.
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(sealed, 0, result, iv.length, sealed.length);
        return result;
    }
}
