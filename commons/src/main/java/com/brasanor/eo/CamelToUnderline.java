/*
 * Converts names between camelCase and underscore form one character at a time; null or empty
 * input is returned unchanged.
 */
package com.brasanor.eo;

/**
 * 〈驼峰、下划线转换〉<br>
 */
public class CamelToUnderline {
    private static final char UNDERLINE = '_';

    /**
     * createPerson -> create_person
     */
    public static String camelToUnderline(String param) {
        if (param == null || param.isEmpty()) {
            return param;
        }
        StringBuilder sb = new StringBuilder(param.length() + 4);
        for (int i = 0; i < param.length(); i++) {
            char c = param.charAt(i);
            // An upper-case letter becomes an underscore plus its lower-case form, except at the
            // start: CreateTime gives create_time, and URL gives u_r_l.
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    sb.append(UNDERLINE);
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * create_person -> createPerson
     */
    public static String underlineToCamel(String param) {
        if (param == null || param.isEmpty()) {
            return param;
        }
        StringBuilder sb = new StringBuilder(param.length());
        boolean upper = false;
        for (int i = 0; i < param.length(); i++) {
            char c = param.charAt(i);
            if (c == UNDERLINE) {
                // An underscore is dropped and upper-cases the next character only if something
                // was already written, so _id gives id, a__b gives aB, and a trailing underscore
                // vanishes.
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
