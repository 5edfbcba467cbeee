/*
 * Hashes the text held since construction each time compute is called, rebuilding the hex string
 * from the digest bytes with no cached result.
 */
package com.zalmevik.ms.hiscontrol;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text (its UTF-8 bytes), given as 32 lower-case hex digits.
 */
public class MD5 {
    private final String text;

    public MD5(String text) {
        this.text = text;
    }

    public String compute() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte such as -1 into 255, so %02x prints "ff" and not
                // a sign-extended value, and the 02 pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
