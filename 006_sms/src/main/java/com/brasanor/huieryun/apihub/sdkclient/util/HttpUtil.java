/*
 * Sends one HTTP request through HttpURLConnection and returns the response body as a UTF-8
 * string. encode URL-encodes the parameters once; request then either appends them to the URL or
 * writes them as the request body, applies the caller's headers, and reads the normal or the error
 * stream depending on the status code.
 */
package com.brasanor.huieryun.apihub.sdkclient.util;

import com.brasanor.huieryun.apihub.sdkclient.base.SdkReqMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 〈HTTP请求工具〉<br>
 * GET时参数拼在查询串中，POST时以表单提交。
 */
public class HttpUtil {

    public static String request(String url, SdkReqMethod method, Map<String, String> headers,
                                 Map<String, String> params) throws IOException {
        String query = encode(params);
        boolean post = method == SdkReqMethod.POST;
        // Any value other than POST, null included, is sent as GET; the separator is & when the
        // URL already has a query, e.g. a?x=1 plus y=2 gives a?x=1&y=2.
        if (!post && !query.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(post ? "POST" : "GET");
        if (headers != null) {
            // Caller headers are set before the POST Content-Type, so for POST a caller's
            // Content-Type header is overwritten.
            headers.forEach(connection::setRequestProperty);
        }
        if (post) {
            // Must be set before getOutputStream is called, or that call throws.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Sends the request if it has not been sent yet and waits for the status line.
        int status = connection.getResponseCode();
        // A status of 400 or more reads the error stream, so error bodies come back as text rather
        // than as an exception, and callers must check the content.
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            // getErrorStream can return null when the server sent no body, so an IOException
            // carrying the status is raised instead.
            if (in == null) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after the stream is closed and releases the connection even when reading fails.
            connection.disconnect();
        }
    }

    /**
     * Builds key=value pairs joined by & in map iteration order, e.g. {a: "x y", b: null} gives
     * a=x+y&b=; a null map gives an empty string.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
