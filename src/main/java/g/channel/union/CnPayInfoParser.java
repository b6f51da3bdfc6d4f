/*
 * Decodes a Base64 string and parses the JSON text into a CnPayInfo with one shared Gson instance.
 * Null input gives null, and so do bad Base64 or bad JSON, which also print a stack trace.
 */
package g.channel.union;

import android.util.Base64;

import com.bytedance.ugame.module.pay.api.CnPayInfo;
import com.google.gson.Gson;

public class CnPayInfoParser {
    private static Gson gson = new Gson();
    
    public static CnPayInfo parsePayInfo(String base64PayInfo) {
        if (base64PayInfo == null) {
            return null;
        }
        try {
            return gson.fromJson(new String(Base64.decode(base64PayInfo, Base64.DEFAULT)), CnPayInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
