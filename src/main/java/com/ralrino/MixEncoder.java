package com.ralrino;

import java.nio.charset.StandardCharsets;

/**
 * The passport's mix mode for sensitive fields (sent with mix_mode=1): each UTF-8 byte XOR 5,
 * written as two hex digits.
 */
public class MixEncoder {

    public static String encode(String value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            out.append(String.format("%02x", (b ^ 5) & 0xff));
        }
        return out.toString();
    }
}
