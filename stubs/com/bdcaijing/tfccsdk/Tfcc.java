// Stand-in for the wallet's native cipher: AES-CBC of the input under a key made from the given key string (SHA-256, first 16 bytes; zero IV), as Base64; ret[0] is 0 on success.
package com.bdcaijing.tfccsdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Tfcc {
    /** "" (and ret[0] = -1) when it cannot encrypt. */
    public String a(String key, String input, int[] ret) {
        try {
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
            String out = Base64.encodeToString(cipher.doFinal(input.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            ret[0] = 0;
            return out;
        } catch (Exception e) {
            ret[0] = -1;
            return "";
        }
    }
}
