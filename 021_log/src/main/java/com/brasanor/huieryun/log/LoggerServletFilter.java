/*
 * Servlet filter that ties log lines to a request id for as long as chain.doFilter runs.
 */
package com.brasanor.huieryun.log;

import com.brasanor.app.ServiceContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.MDC;

/**
 * 为每个请求在MDC中放入requestId（沿用ServiceContext中已有的，否则新建），请求结束后移除
 */
public class LoggerServletFilter implements Filter, LogConstants {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String requestId = ServiceContext.getContext().getAttachment(REQUEST_ID);
		// Remembers whether this filter made the id, so cleanup removes only ids it added and
		// leaves an upstream id in place.
		boolean created = requestId == null;
		if (created) {
			requestId = RequestId.createReqId();
			ServiceContext.getContext().setAttachment(REQUEST_ID, requestId);
		}
		MDC.put(REQUEST_ID, requestId);
		try {
			chain.doFilter(request, response);
		} finally {
			MDC.remove(REQUEST_ID);
			if (created) {
				ServiceContext.getContext().remove(REQUEST_ID);
			}
		}
	}
}
