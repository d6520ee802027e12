/*
 * Stand-in for the Aliyun Function Compute HTTP function that the Aliyun OSS provider invokes for batch downloads
 * (POST http://{accountId}.{region}.fc.aliyuncs.com/2016-08-15/proxy/{service}/{function}/), which cannot be had here.
 * Like that function, it reads the JSON payload {endpoint, bucketName, sourceFileUriList | sourceFileDir}, fetches
 * the listed objects (or those under the directory) from the object store at endpoint, zips them, stores the zip
 * in the same bucket under batch/ and answers with the zip's URI.
 */
package stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reads a JSON body and builds the bucket URL from endpoint and bucketName. Without a URI list, it
 * takes the keys under sourceFileDir from the Key elements of the store's listing. It fetches each
 * object into a zip entry named by its key and PUTs the zip under batch/ with a random name.
 * Missing fields give 400, and a failing or non-2xx store request gives 502.
 */
class FunctionComputeStandIn implements HttpHandler {
    private static final Pattern KEY = Pattern.compile("<Key>([^<]*)</Key>");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String payload = new String(StandInHttp.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String endpoint = StandInHttp.jsonString(payload, "endpoint");
        String bucket = StandInHttp.jsonString(payload, "bucketName");
        List<String> uris = StandInHttp.jsonStrings(payload, "sourceFileUriList");
        String dir = StandInHttp.jsonString(payload, "sourceFileDir");
        if (endpoint == null || bucket == null || (uris == null && dir == null)) {
            StandInHttp.send(exchange, 400, "text/plain", "endpoint, bucketName and sourceFileUriList or sourceFileDir are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = (endpoint.contains("://") ? endpoint : "http://" + endpoint).replaceAll("/+$", "") + "/" + bucket;
        try {
            if (uris == null) {
                uris = list(base, dir);
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String uri : uris) {
                    String key = uri.startsWith(base + "/") ? uri.substring(base.length() + 1) : uri.replaceFirst("^/", "");
                    out.putNextEntry(new ZipEntry(key));
                    out.write(request("GET", base + "/" + key, null));
                    out.closeEntry();
                }
            }
            String zipUri = base + "/batch/" + UUID.randomUUID() + ".zip";
            request("PUT", zipUri, zip.toByteArray());
            StandInHttp.send(exchange, 200, "text/plain", zipUri.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            StandInHttp.send(exchange, 502, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<String> list(String base, String dir) throws IOException {
        String xml = new String(request("GET", base + "?prefix=" + URLEncoder.encode(dir, "UTF-8"), null), StandardCharsets.UTF_8);
        List<String> keys = new ArrayList<>();
        for (Matcher m = KEY.matcher(xml); m.find(); ) {
            keys.add(m.group(1));
        }
        return keys;
    }

    private static byte[] request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(method + " " + url + ": HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return StandInHttp.readAll(in);
        }
    }
}
