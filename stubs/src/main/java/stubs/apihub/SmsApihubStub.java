/*
 * Stand-in for the vendor's "apihub" SMS HTTP service (POST .../sms/yx/send), which cannot be had here.
 * It checks the apikey header and the mobiles / tpl_id / tpl_value form fields the same way a sender would,
 * records each accepted message, and answers {"resultCode":..,"resultMsg":..} built from what it received.
 */
package stubs.apihub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves one path on the loopback address and answers every request with HTTP 200 and a JSON body
 * whose resultCode gives the outcome. The checks run in order: method POST, the apikey header,
 * nonblank mobiles, nonblank tpl_id, then each comma-separated mobile matching 1 plus ten digits.
 * The first failure picks a code from 10000 to 10004. An accepted request has tpl_value split into
 * name:value pairs and is appended to a synchronized list that getMessages hands out itself.
 */
public class SmsApihubStub {
    /** One accepted message. */
    public static class Message {
        public final List<String> mobiles;
        public final String tplId;
        public final Map<String, String> tplValue;

        Message(List<String> mobiles, String tplId, Map<String, String> tplValue) {
            this.mobiles = mobiles;
            this.tplId = tplId;
            this.tplValue = tplValue;
        }
    }

    private final String apikey;
    private final HttpServer server;
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

    public SmsApihubStub(int port, String apikey) throws IOException {
        this.apikey = apikey;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apihubservice/api/v1/sms/yx/send", this::send);
    }

    public SmsApihubStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Message> getMessages() {
        return messages;
    }

    private void send(HttpExchange exchange) throws IOException {
        int code;
        String msg;
        Map<String, String> form = parseForm(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 10000;
            msg = "method " + exchange.getRequestMethod() + " not allowed";
        } else if (!apikey.equals(exchange.getRequestHeaders().getFirst("apikey"))) {
            code = 10001;
            msg = "invalid apikey";
        } else if (isBlank(form.get("mobiles"))) {
            code = 10002;
            msg = "mobiles is empty";
        } else if (isBlank(form.get("tpl_id"))) {
            code = 10003;
            msg = "tpl_id is empty";
        } else {
            List<String> mobiles = Arrays.asList(form.get("mobiles").split(","));
            String bad = mobiles.stream().filter(m -> !m.matches("1\\d{10}")).findFirst().orElse(null);
            if (bad != null) {
                code = 10004;
                msg = "invalid mobile " + bad;
            } else {
                Map<String, String> tplValue = new LinkedHashMap<>();
                String values = form.get("tpl_value");
                if (!isBlank(values)) {
                    for (String pair : values.split(",")) {
                        int colon = pair.indexOf(':');
                        tplValue.put(colon < 0 ? pair : pair.substring(0, colon), colon < 0 ? "" : pair.substring(colon + 1));
                    }
                }
                messages.add(new Message(mobiles, form.get("tpl_id"), tplValue));
                code = 0;
                msg = "sent template " + form.get("tpl_id") + " to " + mobiles.size() + " mobile(s)";
            }
        }
        byte[] body = ("{\"resultCode\":" + code + ",\"resultMsg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Runs the stand-in: {@code SmsApihubStub <port> <apikey>}. */
    public static void main(String[] args) throws IOException {
        SmsApihubStub stub = new SmsApihubStub(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("apihub SMS stand-in on http://127.0.0.1:" + stub.getPort() + "/apihubservice/api/v1/sms/yx/send");
    }
}
