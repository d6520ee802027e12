/*
 * Spring MVC interceptor that lets a request through only if the optional token policy accepts it,
 * then builds a request context from the request and the application bean. It clears that context
 * once the request completes.
 */
package com.brasanor.huieryun.core.support;

import com.brasanor.huieryun.core.model.Application;
import com.brasanor.huieryun.core.model.context.RequestContextHolder;
import com.brasanor.huieryun.core.support.policy.TokenCheckPolicy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;

public class RequestContextInterceptor implements HandlerInterceptor {
	
	@Autowired
	private Application application;
	
	/**
	 * Optional: with no TokenCheckPolicy bean this stays null and no request is filtered.
	 */
	@Autowired(required=false)
	private TokenCheckPolicy tokenChecker;

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Returning false stops the handler chain without writing anything to the response here.
		if (tokenChecker != null && !tokenChecker.accept(request)) //only filter when tokenChecker is not null
			return false;
		RequestContextHolder.build(request, application);
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response,
			Object handler, Exception ex) throws Exception {
		// Spring calls this only when preHandle returned true, so only after build ran, and it
		// does so even if the handler threw.
		RequestContextHolder.clean();
	}
}
