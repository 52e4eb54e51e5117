/*
 * Stand-in for the Meituan SDK's encryption (its native part is served by no registry):
 * AES/CBC/PKCS5 with a 128-bit key and IV derived (SHA-256, first 16 bytes) from the seed key and
 * the IV string the caller gives.
 */
package com.meituan.android.common.encryption;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptProcessor {

    public static byte[] encrypt(byte[] data, byte[] key, String ivs) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data, key, ivs);
    }

    public static byte[] decrypt(byte[] data, byte[] key, String ivs) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, key, ivs);
    }

    public static byte[] encryptAES(Context context, byte[] data, byte[] key, String iv) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decryptAES(Context context, byte[] data, byte[] key, String iv) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] run(int mode, byte[] data, byte[] key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(derive(key), "AES"),
                new IvParameterSpec(derive(iv == null ? new byte[0] : iv.getBytes(StandardCharsets.UTF_8))));
        return cipher.doFinal(data);
    }

    private static byte[] derive(byte[] seed) throws GeneralSecurityException {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed == null ? new byte[0] : seed), 16);
    }
}
