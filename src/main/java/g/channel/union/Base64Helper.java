/*
 * Converts strings to and from Base64 with Android's DEFAULT flag, using the platform default
 * charset for text; null input or any thrown exception gives null.
 */
package g.channel.union;

import android.util.Base64;

public class Base64Helper {

    public static String decodeBase64(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        try {
            return new String(Base64.decode(base64Str, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeBase64(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

}
