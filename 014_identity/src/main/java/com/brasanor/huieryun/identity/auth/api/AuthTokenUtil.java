/*
 * getAuthToken finds the login token on a request, and decodeToken turns that token back into a
 * LoginVo.
 */
package com.brasanor.huieryun.identity.auth.api;

import com.brasanor.huieryun.identity.vo.LoginVo;
import com.brasanor.util.JacksonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 〈登录令牌〉<br>
 * 令牌为登录信息（LoginVo）JSON的Base64URL编码，放在请求头authToken或同名Cookie中。
 */
public class AuthTokenUtil {
    public static final String AUTH_TOKEN = "authToken";

    public static String getAuthToken(HttpServletRequest request) {
        String token = request.getHeader(AUTH_TOKEN);
        // Cookies are searched only when the header is missing; an empty header value is returned
        // as it is, with no fallback to cookies.
        if (token == null && request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (AUTH_TOKEN.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        // Null when neither the header nor a cookie carries the token.
        return token;
    }

    public static LoginVo decodeToken(String authToken) {
        // Malformed Base64URL input throws IllegalArgumentException here, before any JSON parsing.
        String json = new String(Base64.getUrlDecoder().decode(authToken), StandardCharsets.UTF_8);
        return JacksonUtil.readValue(json, LoginVo.class);
    }
}
