/*
 * The constructor builds one cipher for each direction, so each new DESOperator reads the key
 * through ApplicationApp.context. That context must already be set. encrypt and decrypt reuse
 * those two ciphers, and each doFinal leaves its cipher ready for the next call.
 */
package com.telterio.ccd.helper;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the key shared with the back end (R.string.des_key). Plain text
 * is UTF-8; cipher text is upper-case hex, so it can go into a URL.
 */
public class DESOperator {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public DESOperator() throws Exception {
        // DESKeySpec takes the first 8 key bytes and throws InvalidKeyException if the resource
        // gives fewer than 8.
        byte[] key = ApplicationApp.context.getString(R.string.des_key).getBytes(UTF8);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        javax.crypto.SecretKey secretKey = factory.generateSecret(new DESKeySpec(key));
        encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
    }

    public String encrypt(String str) throws Exception {
        byte[] data = encryptCipher.doFinal(str.getBytes(UTF8));
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xff turns a negative byte into 0..255 before formatting. The byte -1
            // prints as "FF" rather than a sign-extended value.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public String decrypt(String str) throws Exception {
        // Each two hex digits become one byte, so "0AFF" gives 0x0A, 0xFF. Integer division by 2
        // means a trailing odd character is never read.
        byte[] data = new byte[str.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        // doFinal throws if the byte count is not a multiple of the 8-byte DES block or the
        // padding does not check out. Text not produced by encrypt with the same key therefore
        // fails here.
        return new String(decryptCipher.doFinal(data), UTF8);
    }
}
