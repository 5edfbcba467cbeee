/*
 * Encrypts messages with a javax.crypto AES/CBC/PKCS5Padding cipher and checks that AesDecryptor,
 * given the same key and IV through setKeyAndIv, returns the original UTF-8 text. It then re-keys
 * both sides and checks that the new pair takes effect.
 */
package com.zalmevik.hitv.hicloud.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** AES/CBC/PKCS5Padding text made by javax.crypto comes back whole, message after message and after a new key. */
public class AesDecryptorTest {

    @Test
    public void decryptsWhatJavaxCryptoEncrypted() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        AesDecryptor decryptor = new AesDecryptor();
        decryptor.setKeyAndIv(key, iv);

        // Two cases: the 39-byte ASCII text pads to three blocks, and the two Chinese characters
        // are 6 UTF-8 bytes that pad to a single block.
        for (String text : new String[] { "a message longer than one 16-byte block", "短信" }) {
            // doFinal resets the cipher to its IV after each message, so both messages start from
            // the same IV, and the loop passes only if decrypt does the same on each call.
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            assertEquals(text, new String(decryptor.decrypt(sealed), StandardCharsets.UTF_8));
        }

        byte[] newKey = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        // The old key becomes the new IV, so both the key and the IV change, and a decryptor that
        // kept either old value would fail.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(newKey, "AES"), new IvParameterSpec(key));
        decryptor.setKeyAndIv(newKey, key);
        byte[] sealed = cipher.doFinal("under a new key".getBytes(StandardCharsets.UTF_8));
        assertEquals("under a new key", new String(decryptor.decrypt(sealed), StandardCharsets.UTF_8));
    }
}
