/*
 * Builds an HTTP connection with method and headers set but does not connect it; the caller's
 * first read or write opens it.
 */
package com.brasanor.huieryun.oss.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP连接工具
 */
public class HttpUtils {

    /**
     * 打开到url的连接，设置请求方法和请求头
     */
    public static HttpURLConnection createHttpConnection(URL endpointUrl, String httpMethod, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) endpointUrl.openConnection();
            connection.setRequestMethod(httpMethod);
            // Null means no extra headers; a repeated name replaces the earlier value.
            if (headers != null) {
                headers.forEach(connection::setRequestProperty);
            }
            // Caching is off, so each request goes to the server.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            return connection;
        } catch (IOException e) {
            // The checked IOException is wrapped so callers need no throws clause.
            throw new RuntimeException("Cannot create connection. " + e.getMessage(), e);
        }
    }
}
