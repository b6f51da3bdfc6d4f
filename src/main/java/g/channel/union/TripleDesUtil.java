/*
 * Encrypts and decrypts with triple DES in CBC mode with PKCS5 padding, taking the key as the
 * bytes of a string and using an IV of eight zero bytes. The byte methods print failures and
 * return null. The string methods add EncodeUtil text and the platform charset on top of them and
 * return null when they fail.
 */
package g.channel.union;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesUtil {
    private static String transformation = "DESede/CBC/PKCS5Padding";

    public static byte[] encryptBytes(String key, byte[] data) {
        byte[] result = null;
        try {
            // A key string whose bytes are too short for DESede makes the key setup throw, and the
            // method returns null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            // Decryption builds its IV the same way, which a round trip needs.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            result = cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static byte[] decryptBytes(String key, byte[] data) {
        byte[] result = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            result = cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String encryptToString(String key, String data) {
        String result = null;
        try {
            // Uses the platform default charset, matching the new String call in
            // decryptFromString.
            result = EncodeUtil.encode(encryptBytes(key, data.getBytes()));
        } catch (Exception ex) {
            // do nothing
        }
        return result;
    }

    public static String decryptFromString(String key, String data) {
        String result = null;
        try {
            // When decryptBytes fails it returns null, new String then throws, and the catch turns
            // that into a null result.
            result = new String(decryptBytes(key, EncodeUtil.decode(data)));
        } catch (Exception ex) {
            // do nothing
        }
        return result;
    }
}
