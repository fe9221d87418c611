/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.solrerio.siaranku.com.models;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * Writes each byte as two hex digits, high nibble first; the do-while runs exactly twice per
     * byte. Example: 0x3F gives 3 then 15, so "3f". For a negative byte such as 0xA5, the shift
     * works on the sign-extended int, but masking with 0x0F still gives 10, so "a5".
     */
    private static String convertedToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfOfByte = (data[i] >>> 4) & 0x0F;
            int twoHalfBytes = 0;
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9)) {
                    buf.append((char) ('0' + halfOfByte));
                } else {
                    buf.append((char) ('a' + (halfOfByte - 10)));
                }
                halfOfByte = data[i] & 0x0F;
            } while (twoHalfBytes++ < 1);
        }
        return buf.toString();
    }

    public static String encode(String text) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // ISO-8859-1 maps each char to one byte, so text.length() equals the byte count. Chars
        // outside Latin-1 are encoded as '?' before hashing.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] md5hash = md.digest();
        return convertedToHex(md5hash);
    }

}
