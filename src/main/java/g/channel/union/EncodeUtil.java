package g.channel.union;

import android.util.Base64;

/**
 * Base64 text for the cipher utilities' bytes.
 */
public class EncodeUtil {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
