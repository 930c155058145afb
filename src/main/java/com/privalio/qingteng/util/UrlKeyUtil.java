package com.privalio.qingteng.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a URL into a fixed-length preference key, so the same URL always maps to the same
 * download record.
 */
public class UrlKeyUtil {

    /**
     * Lower-case hex MD5 of the URL ("" for null).
     */
    public static String toKey(String url) {
        if (url == null) url = "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                key.append(Character.forDigit((b >> 4) & 0xF, 16));
                key.append(Character.forDigit(b & 0xF, 16));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime has MD5.
            throw new IllegalStateException(e);
        }
    }
}
