/*
 * Stores the current request and Application in per-thread slots, so code running on the request
 * thread can reach them without passing parameters.
 */
package com.brasanor.huieryun.core.model.context;

import com.brasanor.huieryun.core.model.Application;

import javax.servlet.http.HttpServletRequest;

/**
 * 〈当前线程的请求上下文〉<br>
 * 请求进入时由RequestContextInterceptor建立，请求完成后清除。
 */
public class RequestContextHolder {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    private static final ThreadLocal<Application> APPLICATION = new ThreadLocal<>();

    /**
     * Overwrites any values already left on this thread.
     */
    public static void build(HttpServletRequest request, Application application) {
        REQUEST.set(request);
        APPLICATION.set(application);
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static Application getApplication() {
        return APPLICATION.get();
    }

    /**
     * Must run when the request ends: servlet threads are pooled, and without remove() the next
     * request on the same thread would see stale values.
     */
    public static void clean() {
        REQUEST.remove();
        APPLICATION.remove();
    }
}
