package com.cymetro.wankasportwristlet.util;

import java.util.Locale;

public class StringHelper {

    /** The first character, upper-cased; "" for empty text. */
    public static String getHeadChar(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        return text.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
    }

    /** Whether text starts with a Latin letter A-Z or a-z. */
    public static boolean isLetter(String text) {
        return text != null && text.matches("[A-Za-z].*");
    }
}
