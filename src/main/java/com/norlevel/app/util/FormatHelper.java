package com.norlevel.app.util;

/**
 * Converts the digits of a text between Latin (0-9) and Persian (۰-۹); other characters pass
 * through unchanged.
 */
public class FormatHelper {
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public static String toPersianNumber(String text) {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            result.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS[c - '0'] : c);
        return result.toString();
    }

    /**
     * Persian and Arabic-Indic digits both become Latin digits.
     */
    public static String toGeorgianNumber(String text) {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹')
                c = (char) ('0' + (c - '۰'));
            else if (c >= '٠' && c <= '٩')
                c = (char) ('0' + (c - '٠'));
            result.append(c);
        }
        return result.toString();
    }
}
