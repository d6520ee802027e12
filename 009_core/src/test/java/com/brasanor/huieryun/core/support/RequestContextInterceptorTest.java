/*
 * Boots the whole app with a signature key and checks, through MockMvc, that a request carrying a
 * JWT signed with that key reaches the /context route with the request context holder filled.
 * Requests with no token, a token signed with another key, or a malformed token get an empty body
 * instead.
 */
package com.brasanor.huieryun.core.support;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.brasanor.huieryun.core.model.Application;
import com.brasanor.huieryun.core.model.context.RequestContextHolder;
import com.brasanor.huieryun.core.util.JwtUtil;

import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(properties = "gtmc.glaf.security.policy.signature.key=test-sign-key")
@AutoConfigureMockMvc
class RequestContextInterceptorTest {

    @SpringBootApplication
    @RestController
    static class App {
        @Autowired
        private Application application;

        @GetMapping("/context")
        public String context() {
            // Returns the URI seen through the holder plus whether the holder's application is the
            // same instance as the injected bean, so "/context true" shows that both were set for
            // this request.
            return RequestContextHolder.getRequest().getRequestURI() + " " + (RequestContextHolder.getApplication() == application);
        }
    }

    @Autowired
    private MockMvc mvc;

    @Test
    void validJwtReachesTheRouteWithTheContextFilled() throws Exception {
        String jwt = JwtUtil.create("1", "user", "test-sign-key", 60, new HashMap<>(Collections.singletonMap("userCode", "u1")));
        mvc.perform(get("/context").header("Authorization", jwt)).andExpect(content().string("/context true"));
    }

    @Test
    void missingOrBadJwtIsRefused() throws Exception {
        String foreign = JwtUtil.create("1", "user", "another-key", 60, new HashMap<>());
        // An empty body, not a status, is what marks a refused request in these checks.
        mvc.perform(get("/context")).andExpect(content().string(""));
        mvc.perform(get("/context").header("Authorization", foreign)).andExpect(content().string(""));
        mvc.perform(get("/context").header("Authorization", "not-a-jwt")).andExpect(content().string(""));
    }
}
