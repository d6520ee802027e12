/*
 * Stand-in for Huawei Cloud IAM's temporary credentials through a token
 * (POST https://iam.myhuaweicloud.com/v3.0/OS-CREDENTIAL/securitytokens), which cannot be had here.
 * It reads the JSON body, checks that the identity method is "token" and that a token id is given, and issues a
 * fresh access key, secret and security token that expire after the duration-seconds asked for (900 when none).
 */
package stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.List;

class HuaweiIamStandIn implements HttpHandler {
    private final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInHttp.sendJson(exchange, 405, "{\"error\":{\"code\":405,\"message\":\"Method not allowed\"}}");
            return;
        }
        String body = new String(StandInHttp.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        List<String> methods = StandInHttp.jsonStrings(body, "methods");
        String tokenId = StandInHttp.jsonString(body, "id");
        if (methods == null || !methods.contains("token") || tokenId == null || tokenId.isEmpty()) {
            StandInHttp.sendJson(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"auth.identity.token.id is required\"}}");
            return;
        }
        Long duration = StandInHttp.jsonNumber(body, "duration-seconds");
        String expiresAt = Instant.now().plusSeconds(duration == null ? 900L : duration).toString();
        StandInHttp.sendJson(exchange, 200, "{\"credential\":{\"access\":" + StandInHttp.quote(token(15).toUpperCase())
                + ",\"secret\":" + StandInHttp.quote(token(30)) + ",\"securitytoken\":" + StandInHttp.quote(token(120))
                + ",\"expires_at\":" + StandInHttp.quote(expiresAt) + "}}");
    }

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value).replace('-', 'x').replace('_', 'y');
    }
}
