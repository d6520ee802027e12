package com.brasanor.huieryun.identity.auth.api;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.identity.vo.LoginVo;
import com.brasanor.util.JacksonUtil;
import com.brasanor.util.MD5Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(properties = {
        "huieryun.cacheregistryvo.host=127.0.0.1", "huieryun.cacheregistryvo.port=6379",
        "huieryun.identity.auth.path-patterns=/auth/**",
        "huieryun.identity.uri-white-set.uris=/auth/public",
        "huieryun.identity.access-permission.path-patterns=/open/**",
        "huieryun.identity.callers.testkey.secret=test-secret",
        "huieryun.identity.callers.testkey.paths=/open/allowed/**"})
@AutoConfigureMockMvc
class IdentityInterceptorsTest {

    @SpringBootApplication
    @RestController
    static class App {
        @GetMapping({"/auth/me", "/auth/public"})
        public String me() {
            ServiceContext context = ServiceContext.getContext();
            return context.getRequestUserId() + "/" + context.getRequestUserCode() + "/" + context.getRequestTenantId();
        }

        @GetMapping({"/open/allowed/ping", "/open/other"})
        public String ping() {
            return "pong";
        }
    }

    @Autowired
    private MockMvc mvc;

    @Autowired
    private ICacheService cacheService;

    @Autowired
    private StringRedisTemplate redis;

    // authKey is also the cache key the tests store the token under; user code u plus the id and
    // tenant 7 are what /auth/me echoes back, e.g. id 42 gives 42/u42/7.
    private static String token(String authKey, long userId) {
        LoginVo login = new LoginVo();
        login.setAuthKey(authKey);
        login.setUserId(userId);
        login.setUserCode("u" + userId);
        login.setTenantId(7L);
        login.setTrench("pc");
        return Base64.getUrlEncoder().encodeToString(JacksonUtil.toJson(login).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void cachedLoginTokenReachesTheRouteWithTheUserInTheServiceContext() throws Exception {
        String token = token("login-1", 42L);
        // Cached for only 60 s; the TTL check below expects more than 60, so the interceptor must
        // have extended it.
        cacheService.setCache("huieryun-identity", "login-1", token, 60);

        mvc.perform(get("/auth/me").header("authToken", token)).andExpect(status().isOk())
                .andExpect(content().string("42/u42/7"));
        // The Redis key is the cache group and the key joined by a colon.
        assertTrue(redis.getExpire("huieryun-identity:login-1") > 60, "pc login extended to 1800 s");
    }

    @Test
    void missingExpiredOrReplacedTokenIsRefused() throws Exception {
        mvc.perform(get("/auth/me")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.resultCode").value(401)).andExpect(jsonPath("$.loginStatus").value(""));

        // With nothing cached for login-2, the presented token is expected to be refused with
        // loginStatus 2.
        cacheService.delCache("huieryun-identity", "login-2");
        mvc.perform(get("/auth/me").header("authToken", token("login-2", 43L)))
                .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.loginStatus").value("2"));

        // Now a different token (user 44) is cached under the same key, so the presented user-43
        // token is expected to be refused with loginStatus 1.
        cacheService.setCache("huieryun-identity", "login-2", token("login-2", 44L), 60);
        mvc.perform(get("/auth/me").header("authToken", token("login-2", 43L)))
                .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.loginStatus").value("1"));

        mvc.perform(get("/auth/me").header("authToken", "not base64 json")).andExpect(status().isUnauthorized());
    }

    @Test
    void whiteListedUriNeedsNoTokenAndSqlKeywordsAreRefused() throws Exception {
        // The white-listed path passes with no token, so ServiceContext carries no user and each
        // field prints as null.
        mvc.perform(get("/auth/public")).andExpect(status().isOk()).andExpect(content().string("null/null/null"));

        String token = token("login-3", 45L);
        cacheService.setCache("huieryun-identity", "login-3", token, 60);
        // A valid token is not enough: the parameter value 1 or 1=1 is expected to give 406.
        mvc.perform(get("/auth/me").header("authToken", token).param("q", "1 or 1=1"))
                .andExpect(status().isNotAcceptable()).andExpect(jsonPath("$.resultCode").value(406));
    }

    @Test
    void apiKeyAndSignAreChecked() throws Exception {
        // The sign is the MD5 of the non-sign parameters in name order, as key=value joined by &,
        // followed by & and the caller secret. The request sends b before a, and the sign still
        // matches.
        String sign = MD5Util.getMD5Code("a=1&b=2&test-secret");
        mvc.perform(get("/open/allowed/ping").header("apikey", "testkey").param("b", "2").param("a", "1").param("sign", sign))
                .andExpect(status().isOk()).andExpect(content().string("pong"));

        // Expected codes: 10005 for a missing or unknown apikey, 10006 when the parameters don't
        // match the sign (b=3 here), and 10007 for a path outside the caller's allowed paths.
        mvc.perform(get("/open/allowed/ping").param("a", "1").param("sign", sign))
                .andExpect(jsonPath("$.resultCode").value("10005"));
        mvc.perform(get("/open/allowed/ping").header("apikey", "unknown").param("sign", sign))
                .andExpect(jsonPath("$.resultCode").value("10005"));
        mvc.perform(get("/open/allowed/ping").header("apikey", "testkey").param("a", "1").param("b", "3").param("sign", sign))
                .andExpect(jsonPath("$.resultCode").value("10006"));
        mvc.perform(get("/open/other").header("apikey", "testkey").param("a", "1").param("b", "2").param("sign", sign))
                .andExpect(jsonPath("$.resultCode").value("10007"));
    }
}
