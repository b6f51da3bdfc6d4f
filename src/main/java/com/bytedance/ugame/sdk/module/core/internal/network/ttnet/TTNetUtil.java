package com.bytedance.ugame.sdk.module.core.internal.network.ttnet;

/**
 * Helpers of the network layer.
 */
public class TTNetUtil {

    /** A 64-bit string hash (h = 31 * h + c over the chars); 0 for null. */
    public static long longHashCode(String s) {
        long h = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                h = 31 * h + s.charAt(i);
            }
        }
        return h;
    }
}
