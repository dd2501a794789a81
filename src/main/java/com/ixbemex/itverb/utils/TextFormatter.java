/*
 * String helpers for version numbers, verb titles and answers: parsing, capitalising, joining with
 * commas and normalising typed text.
 */
package com.ixbemex.itverb.utils;

import android.text.TextUtils;

import java.util.List;

public class TextFormatter {
    /**
     * "1.1.4" gives 10104: each dot-separated part is a number worth a hundred times the next.
     * A null version throws NullPointerException.
     */
    public static int parseVersion(String version) {
        String[] parts = version.split("\\.");
        int result = 0;
        // There are always three parts. "1.2" gives 10200, extra parts are dropped, a part of 100
        // or more spills into the one before, and a non-numeric part throws NumberFormatException.
        for (int i = 0; i < 3; i++) {
            result = result * 100 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        return result;
    }

    public static String formatTitle(String infinitive) {
        return infinitive.toUpperCase();
    }

    public static String format(String infinitive) {
        // An empty string throws from substring(0, 1).
        return infinitive.substring(0, 1).toUpperCase() + infinitive.substring(1);
    }

    public static String join(String[] words) {
        return TextUtils.join(", ", words);
    }

    public static String formatUserAnswer(String answer) {
        return answer.trim().toLowerCase();
    }

    public static String formatRightAnswers(List<String> answers) {
        return TextUtils.join(", ", answers);
    }
}
