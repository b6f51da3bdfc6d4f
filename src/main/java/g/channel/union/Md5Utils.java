/*
 * Computes MD5 digests and returns them as 32-character lowercase hex strings; any failure prints
 * the stack trace and returns null.
 */
package g.channel.union;

import java.security.MessageDigest;

/**
 * 一致性MD5算法提取类库：
 * 1、MD5常用方法
 * 2、一致性MD5算法提取类
 *
 */
public class Md5Utils {

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                                             '6', '7', '8', '9', 'a', 'b',
                                             'c', 'd', 'e', 'f' };

    /**
     * 一致性MD5算法提取: 针对字符串
     */
    public static String hexDigest(String in) {
        try {
            // Uses the platform default charset; a null input throws inside the try and so returns
            // null.
            return hexDigest(in.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 一致性MD5算法提取: 针对字节数组
     *
     * @return hex string
     */
    public static String hexDigest(byte[] b) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(b);
            byte[] digest = md5.digest();

            int j = digest.length;
            // Two hex characters per byte, so the 16-byte MD5 digest becomes 32 characters.
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < 16; i ++ ) {
                byte byte0 = digest[i];
                // The byte is sign-extended to int, but masking after the shift keeps only the
                // high nibble; byte 0xAB gives 'a' here and 'b' on the next line.
                str[(k ++ )] = hexDigits[byte0 >>> 4 & 0xF];
                str[(k ++ )] = hexDigits[byte0 & 0xF];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
