/*
 * Stand-in for Aliyun STS (https://sts.aliyuncs.com, action AssumeRole of API 2015-04-01), which cannot be had here.
 * It reads the RPC parameters of the request (query string or form body), checks those AssumeRole needs, and issues
 * a fresh temporary key pair and token for the role and session asked for, valid for the DurationSeconds asked
 * (3600 when none), in the JSON form the Aliyun SDK reads.
 */
package stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

class AliyunStsStandIn implements HttpHandler {
    private final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String form = new String(StandInHttp.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = StandInHttp.params(exchange.getRequestURI().getRawQuery(), form);
        String requestId = UUID.randomUUID().toString().toUpperCase();
        String missing = null;
        // Only the presence of AccessKeyId and Signature is checked here, unlike Aliyun STS, which
        // also verifies the signature against the key's secret and rejects a mismatch.
        for (String name : new String[]{"AccessKeyId", "Signature", "RoleArn", "RoleSessionName"}) {
            if (params.get(name) == null || params.get(name).isEmpty()) {
                missing = name;
                break;
            }
        }
        if (!"AssumeRole".equals(params.get("Action"))) {
            error(exchange, 400, requestId, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.");
            return;
        }
        if (missing != null) {
            error(exchange, 400, requestId, "Missing" + missing, missing + " is mandatory for this action.");
            return;
        }
        long duration = params.containsKey("DurationSeconds") ? Long.parseLong(params.get("DurationSeconds")) : 3600L;
        String roleArn = params.get("RoleArn");
        String session = params.get("RoleSessionName");
        String roleId = Long.toString(Math.abs(random.nextLong()));
        String json = "{\"RequestId\":" + StandInHttp.quote(requestId)
                + ",\"AssumedRoleUser\":{\"Arn\":" + StandInHttp.quote(roleArn.replace(":role/", ":assumed-role/") + "/" + session)
                + ",\"AssumedRoleId\":" + StandInHttp.quote(roleId + ":" + session) + "}"
                + ",\"Credentials\":{\"AccessKeyId\":" + StandInHttp.quote("STS." + token(12))
                + ",\"AccessKeySecret\":" + StandInHttp.quote(token(30))
                + ",\"SecurityToken\":" + StandInHttp.quote(token(96))
                + ",\"Expiration\":" + StandInHttp.quote(Instant.now().plusSeconds(duration).truncatedTo(ChronoUnit.SECONDS).toString())
                + "}}";
        StandInHttp.sendJson(exchange, 200, json);
    }

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static void error(HttpExchange exchange, int status, String requestId, String code, String message) throws IOException {
        StandInHttp.sendJson(exchange, status, "{\"RequestId\":" + StandInHttp.quote(requestId) + ",\"HostId\":\"sts.aliyuncs.com\",\"Code\":"
                + StandInHttp.quote(code) + ",\"Message\":" + StandInHttp.quote(message) + "}");
    }
}
