/*
 * Guesses a MIME type from the file name's extension using the JDK table.
 */
package com.brasanor.huieryun.oss.util;

import java.net.URLConnection;

/**
 * 由文件名得到Content-Type
 */
public class FileContentTypeUtil {

    /**
     * @return MIME类型，未知的扩展名返回null
     */
    public static String getType(String fileName) {
        return URLConnection.guessContentTypeFromName(fileName);
    }
}
