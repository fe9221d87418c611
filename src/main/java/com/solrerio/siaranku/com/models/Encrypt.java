package com.solrerio.siaranku.com.models;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    final static String TAG = "Encrypt";

    /**
     * AES-128 in CBC mode with PKCS5 padding. key and iv are 16-character strings (scrKyAes and
     * ivKyAes), used as their UTF-8 bytes. The result is Base64 on one line, so it can be put
     * inside JSON quotes as it is. Returns "" when it cannot encrypt, e.g. for a null plain text
     * (ReferenceS passes getDeviceId(), which can be null).
     */
    public static String encrypt(String plain, String key, String iv) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"),
                    new IvParameterSpec(iv.getBytes(utf8)));
            byte[] encrypted = cipher.doFinal(plain.getBytes(utf8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d(TAG, "encrypt: " + e);
            return "";
        }
    }
}
