package com.solrorex.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the public half of the project's key pair; the server holds the private half. Data is
 * handled in blocks: 117 bytes of plain text become one 128-byte block.
 */
public class RsaCipher {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5R5XH3xMH+1/z8jWLF4HNvL8tRyjCgyjJubXvKeC3paT/WWvYra+VxFsxfSjaJgF+jfzwZSZGGWU6Y5f0jT9Idw2BxnUCE1nMKOjyG3SR/cEdf9+ly3SO6B2dyu1Az/bAr3hibskfdn0iTX13VX1UKYuutqyLn1RG+EAs4LUwYwIDAQAB";

    /** Encrypts for the server; null on failure. */
    public static byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data, 117);
    }

    /** Opens what the server encrypted with its private half; null on failure. */
    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data, 128);
    }

    /**
     * block is the input size of one doFinal. PKCS#1 padding takes 11 of the 128 bytes, which
     * leaves 117 for encrypting, and a 128-byte block is decrypted whole. E.g. 300 bytes encrypt
     * as 117 + 117 + 66 bytes into 3 × 128 = 384 bytes.
     */
    private static byte[] run(int mode, byte[] data, int block) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each block is a separate doFinal. If any block fails, the whole result is null
            // rather than partial.
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
