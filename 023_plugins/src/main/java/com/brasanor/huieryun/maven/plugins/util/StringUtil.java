/*
 * Static text helpers for generated Java code: one turns a char array into a name with a
 * lower-case first letter, starting at an offset, and the others escape strings and chars as they
 * would appear inside Java literals.
 */
package com.brasanor.huieryun.maven.plugins.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 从offset起截取，并将首字母小写（如 getName 从3起得 name），offset后没有字符时返回null
     */
    public static StringBuilder firstLetterLower(char[] chars, int offset) {
        // Only the upper bound is checked; a negative offset fails on the array access below.
        if (chars == null || offset >= chars.length) {
            return null;
        }
        // The capacity is the exact result length: for getName from offset 3 it is 7 - 3 = 4.
        StringBuilder sb = new StringBuilder(chars.length - offset);
        sb.append(Character.toLowerCase(chars[offset]));
        // Appends the rest after the lowered char; when offset is the last index the count is 0,
        // so the result is a single char.
        sb.append(chars, offset + 1, chars.length - offset - 1);
        return sb;
    }

    /**
     * 按java字面量转义字符串
     */
    public static String escape(String value) {
        if (value == null) {
            return null;
        }
        // The capacity is only a starting size, because escaped chars can be longer than one char.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            sb.append(escape(c));
        }
        return sb.toString();
    }

    /**
     * 按java字面量转义字符
     */
    public static String escape(char c) {
        switch (c) {
            case '\\':
                return "\\\\";
            case '"':
                return "\\\"";
            case '\'':
                return "\\'";
            case '\n':
                return "\\n";
            case '\r':
                return "\\r";
            case '\t':
                return "\\t";
            case '\b':
                return "\\b";
            case '\f':
                return "\\f";
            default:
                if (c < 0x20) {
                    return String.format("\\u%04x", (int) c);
                }
                return String.valueOf(c);
        }
    }
}
