package com.zalmevik.hitv.hicloud.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private SecretKeySpec key;
    private IvParameterSpec iv;
    private Cipher cipher;

    /**
     * Call this before the first decrypt; a later call sets the key and IV of the decrypts after it.
     */
    public void setKeyAndIv(byte[] secretKey, byte[] iv) {
        key = new SecretKeySpec(secretKey, "AES");
        this.iv =new IvParameterSpec(iv);
        cipher = null;
    }

    protected byte[] decrypt(byte[] data)
        throws NoSuchAlgorithmException, NoSuchPaddingException,
                InvalidKeyException, InvalidAlgorithmParameterException,
                IllegalBlockSizeException, BadPaddingException {
        initCipher();
        // doFinal resets the cipher to its initialised state, so every call decrypts a whole
        // message with the same key and IV.
        return cipher.doFinal(data);
    }

    // The cipher is created and initialised on first use after each setKeyAndIv
    private void initCipher()
        throws NoSuchAlgorithmException, NoSuchPaddingException,
                        InvalidKeyException, InvalidAlgorithmParameterException {
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
        }
    }
}
