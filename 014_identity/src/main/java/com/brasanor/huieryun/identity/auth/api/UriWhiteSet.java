/*
 * contains and containsWithOpenId each test a URI against one of the two pattern lists, returning
 * true at the first match.
 */
package com.brasanor.huieryun.identity.auth.api;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.AntPathMatcher;

/**
 * 〈免登录的URI白名单〉<br>
 * uris：不需登录即可访问；openIdUris：只带openId（无用户）即可访问。Ant风格匹配。
 */
public class UriWhiteSet {
    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    /**
     * Starts empty, so before configuration both checks return false.
     */
    private List<String> uris = new ArrayList<>();

    private List<String> openIdUris = new ArrayList<>();

    public boolean contains(String uri) {
        return uris.stream().anyMatch(pattern -> MATCHER.match(pattern, uri));
    }

    public boolean containsWithOpenId(String uri) {
        return openIdUris.stream().anyMatch(pattern -> MATCHER.match(pattern, uri));
    }

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }

    public List<String> getOpenIdUris() {
        return openIdUris;
    }

    public void setOpenIdUris(List<String> openIdUris) {
        this.openIdUris = openIdUris;
    }
}
