/*
 * Encrypts and decrypts strings with one shared key. Encoding turns the UTF-8 bytes into AES
 * output and then Base64. Decoding reverses those steps. Both directions build their cipher
 * through makeCipher from the same key string, so text encoded with one key can be decoded only
 * with that exact key.
 */
package com.hello.tutor_ko.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. 키는 문자열의 UTF-8 바이트 (32자면 AES-256, 16자면 AES-128),
 * IV 는 키의 앞 16바이트. 암호문은 Base64 (줄바꿈 없음) 문자열이다.
 */
public class AES256Cipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String AES_Encode(String str, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = makeCipher(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding pads the input to a multiple of 16 bytes. A 10-byte input gives 16 bytes
        // of ciphertext, and a 16-byte input gives 32.
        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String AES_Decode(String str, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = makeCipher(Cipher.DECRYPT_MODE, key);
        // Base64 text that is not valid makes android.util.Base64 throw IllegalArgumentException.
        // A wrong key or changed ciphertext usually fails at doFinal with BadPaddingException.
        byte[] decrypted = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher makeCipher(int mode, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        // The length is counted in bytes, not characters. A Hangul character is 3 UTF-8 bytes, so
        // a 32-character Korean key is not 32 bytes.
        byte[] keyData = key.getBytes("UTF-8");
        byte[] iv = new byte[16];
        // If the key is shorter than 16 bytes, the rest of the IV stays zero. Such a key is still
        // rejected by init below.
        System.arraycopy(keyData, 0, iv, 0, Math.min(keyData.length, iv.length));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // AES accepts only 16, 24 or 32 byte keys. Any other length throws InvalidKeyException
        // here, before any data is processed.
        cipher.init(mode, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
