/*
 * Returns the MD5 of the UTF-8 bytes of text as 32 hex digits, two per digest byte, in upper or
 * lower case.
 */
package com.belmeza.blademap.base.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32 位十六进制
 */
public class Md5Utils {
    public static String MD5Encode(String text, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both checked exceptions are wrapped in an unchecked one, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
