/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as text
 * from Base64Codec.encodeBytes. The key is the SHA-256 digest of secretKey's UTF-8 bytes, and the
 * IV is initVector's UTF-8 bytes. Both fields are public and static and are read again on every
 * call, so changing them affects every later encryption.
 */
package com.quick.gamebooster.data;

import com.quick.gamebooster.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String secretKey = "1";
    public static String initVector = "2";

    public static String encrypt(String str) {
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE; the key and IV objects are rebuilt from the static
            // fields on every call.
            instance.init(1, createKey(), createIv());
            // The plaintext is turned into bytes with the platform default charset, while the key
            // and IV use UTF-8.
            return Base64Codec.encodeBytes(instance.doFinal(str.getBytes()));
        } catch (Exception e) {
            // Any failure, checked or unchecked, is rethrown as a RuntimeException, so callers
            // never receive null from encrypt.
            throw new RuntimeException(e);
        }
    }

    static AlgorithmParameterSpec createIv() {
        try {
            return new IvParameterSpec(initVector.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.logDebug("error", e.getStackTrace().toString());
            return null;
        }
    }

    static Key createKey() {
        try {
            // SHA-256 always yields 32 bytes, so a secretKey of any length becomes a 256-bit AES
            // key.
            return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes("UTF-8")), "AES");
        } catch (NoSuchAlgorithmException e) {
            Logger.logDebug("error", e.getStackTrace().toString());
            return null;
        } catch (UnsupportedEncodingException e) {
            Logger.logDebug("error", e.getStackTrace().toString());
            return null;
        }
    }
}
