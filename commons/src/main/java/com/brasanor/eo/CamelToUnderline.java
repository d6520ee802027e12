package com.brasanor.eo;

/**
 * 〈驼峰、下划线转换〉<br>
 */
public class CamelToUnderline {

    private static final char UNDERLINE = '_';

    /**
     * 驼峰转下划线，如 createTime -> create_time
     */
    public static String camelToUnderline(String param) {
        if (param == null || param.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(param.length() + 4);
        for (int i = 0; i < param.length(); i++) {
            char c = param.charAt(i);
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
}
