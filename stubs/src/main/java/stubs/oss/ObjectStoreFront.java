/*
 * Stand-in for the upload side of Aliyun OSS and Huawei OBS, which cannot be had here: both take a PUT whose body
 * is sent in chunks without a length, as their SDKs send an InputStream, while S3Proxy (the S3-compatible store of
 * .ci/services) refuses that (411). This front takes each request, reads its whole body and hands it on to S3Proxy
 * with its length and the caller's other headers, and passes the answer back unchanged. A browser form upload
 * (POST of multipart/form-data with the fields key and file, as OSS takes it) is stored with a PUT of the file
 * under its key, which the unsigned S3Proxy store (9001) takes; the policy fields are not checked there.
 */
package stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ObjectStoreFront implements HttpHandler {
    /** Headers that HttpURLConnection sets itself or refuses. */
    private static final Set<String> OWN_HEADERS = new HashSet<>(Arrays.asList("host", "content-length", "transfer-encoding",
            "connection", "keep-alive", "expect", "upgrade", "trailer", "te"));

    private final int backendPort;

    ObjectStoreFront(int backendPort) {
        this.backendPort = backendPort;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = StandInHttp.readAll(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean form = "POST".equals(method) && contentType != null && contentType.startsWith("multipart/form-data");
        if (form) {
            Map<String, byte[]> fields = formFields(body, contentType.substring(contentType.indexOf("boundary=") + 9));
            if (fields.get("key") == null || fields.get("file") == null) {
                StandInHttp.send(exchange, 400, "text/plain", "key and file fields are required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = new String(fields.get("key"), StandardCharsets.UTF_8);
            path = path.replaceAll("/+$", "") + "/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("%2F", "/");
            method = "PUT";
            body = fields.get("file");
        }
        URL url = new URL("http://127.0.0.1:" + backendPort + path + (query == null ? "" : "?" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!OWN_HEADERS.contains(header.getKey().toLowerCase()) && !(form && "content-type".equalsIgnoreCase(header.getKey()))) {
                header.getValue().forEach(value -> connection.addRequestProperty(header.getKey(), value));
            }
        }
        if (body.length > 0 || "PUT".equals(method) || "POST".equals(method)) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] answer = in == null ? new byte[0] : StandInHttp.readAll(in);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !OWN_HEADERS.contains(header.getKey().toLowerCase())) {
                exchange.getResponseHeaders().put(header.getKey(), header.getValue());
            }
        }
        boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || status == 204 || status == 304 || answer.length == 0;
        exchange.sendResponseHeaders(status, noBody ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!noBody) {
                out.write(answer);
            }
        }
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> formFields(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] text = new byte[body.length + 2];
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        int start = indexOf(text, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int end = indexOf(text, delimiter, partStart);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(text, partStart, Math.max(headersEnd - partStart, 0), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headersEnd >= 0 && headersEnd < end && name.find()) {
                fields.put(name.group(1), Arrays.copyOfRange(text, headersEnd + 4, end));
            }
            start = end;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
