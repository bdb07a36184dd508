/*
 * Symmetric string encryption using DES in ECB mode with PKCS5 padding. Text is UTF-8 encoded,
 * encrypted and returned as unwrapped Base64; decrypt reverses those steps with the same key.
 */
package com.bririto.core.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES 加解密，key 取前8个字符，密文为 Base64 文本 */
public class DesEncrypt {

    public static String encrypt(String plain, String key) throws Exception {
        byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String cipher, String key) throws Exception {
        byte[] bytes = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipher, Base64.NO_WRAP));
        return new String(bytes, "UTF-8");
    }

    private static Cipher getCipher(int mode, String key) throws Exception {
        // DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws if there are fewer
        // than 8.
        DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
        // A new Cipher is built per call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }
}
