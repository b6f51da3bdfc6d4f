/*
 * A singleton that lower-cases a language code and looks it up in a fixed right-to-left list; null
 * gives false.
 */
package com.ralrino;

import java.util.Arrays;
import java.util.List;

/**
 * Which languages are written right to left.
 */
public class LanguageChecker {
    private static final LanguageChecker INSTANCE = new LanguageChecker();
    private static final List<String> RTL = Arrays.asList("ar", "fa", "he", "iw", "ur");

    public static LanguageChecker getInstance() {
        return INSTANCE;
    }

    public boolean isRtlLanguage(String language) {
        // Only bare codes match: "AR" is found, but "ar-EG" is not.
        return language != null && RTL.contains(language.toLowerCase());
    }
}
