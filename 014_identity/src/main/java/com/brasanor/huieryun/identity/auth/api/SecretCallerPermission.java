/*
 * Checks one configured caller: calculateSign computes a request signature with the caller's
 * secret, and doAuth tests a path against the caller's allowed patterns.
 */
package com.brasanor.huieryun.identity.auth.api;

import com.brasanor.util.MD5Util;

import java.util.List;
import java.util.Map;

import org.springframework.util.AntPathMatcher;

/**
 * 〈按密钥签名、按路径授权的调用方〉<br>
 * 签名为 MD5(k1=v1&k2=v2...&secret)，路径以Ant风格匹配。
 */
public class SecretCallerPermission implements CallerPermission {
    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    private final String secret;

    private final List<String> paths;

    public SecretCallerPermission(String secret, List<String> paths) {
        this.secret = secret;
        this.paths = paths;
    }

    @Override
    public String calculateSign(Map<String, Object> sortedParams, String charset) {
        StringBuilder sb = new StringBuilder();
        // Pairs are appended in the map's iteration order, so the caller must supply them already
        // in the agreed order; e.g. {a=1, b=2} with secret s hashes "a=1&b=2&s".
        sortedParams.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        return MD5Util.getMD5Code(sb.append(secret).toString());
    }

    @Override
    public boolean doAuth(String path, String apiKey) {
        // A null or empty pattern list denies every path.
        return paths != null && paths.stream().anyMatch(pattern -> MATCHER.match(pattern, path));
    }
}
