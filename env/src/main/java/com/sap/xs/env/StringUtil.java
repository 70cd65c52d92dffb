package com.sap.xs.env;

import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Pattern;

/**
 * String helpers for the JSON written to logs and toString().
 */
public final class StringUtil {

    /**
     * A quoted key containing "password" (password, hdi_password, ...) and its string value.
     */
    private static final Pattern PASSWORD = Pattern.compile("(\"[^\"]*password[^\"]*\"\\s*:\\s*)\"(?:[^\"\\\\]|\\\\.)*\"",
            Pattern.CASE_INSENSITIVE);

    private StringUtil() {
    }

    /**
     * Returns the list as a JSON array of strings, or null for a null list.
     */
    public static String listAsJson(List<String> list) {
        if (list == null) {
            return null;
        }
        final StringJoiner sj = new StringJoiner(", ", "[", "]");
        list.forEach(s -> sj.add("\"" + s + "\""));
        return sj.toString();
    }

    /**
     * Returns the JSON text with the value of every password key masked.
     */
    public static String hidePasswords(String json) {
        return PASSWORD.matcher(json).replaceAll("$1\"********\"");
    }
}
