/*
 * Encrypts and decrypts strings with DES, using the bytes of the key string as the key, and
 * carries ciphertext as text through EncodeUtil.
 */
package g.channel.union;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    public static String encrypt(String data, String key) {
        return desCrypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static String decrypt(String data, String key) {
        return desCrypt(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * Encryption takes the UTF-8 bytes of data and returns EncodeUtil text. Decryption decodes the
     * text and builds a string in the platform charset. Any failure, such as an empty key or one
     * too short for DES, is logged and yields null.
     */
    public static String desCrypt(int mode, String data, String key) {
        try {
            SecretKeySpec ks = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, ks);
            byte[] bs = cipher.doFinal(mode == Cipher.DECRYPT_MODE ?
                    EncodeUtil.decode(data) : data.getBytes("UTF-8"));
            return mode == Cipher.DECRYPT_MODE ? new String(bs) : EncodeUtil.encode(bs);
        } catch (Exception e) {
            FileLog.logThrowable(e);
        }
        return null;
    }
}
