/*
 * Resolves a request's client address.
 */
package com.brasanor.huieryun.log;

import javax.servlet.http.HttpServletRequest;

/**
 * 日志工具
 */
public class LogUtil {

	private static final String UNKNOWN = "unknown";

	/**
	 * 取请求的客户端IP：经过代理时取X-Forwarded-For的第一个地址，其次X-Real-IP，否则为连接的远端地址
	 */
	public static String getRemoteIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (isKnown(ip)) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (isKnown(ip)) {
			return ip.trim();
		}
		return request.getRemoteAddr();
	}

	private static boolean isKnown(String ip) {
		// Null, blank, or "unknown" in any letter case counts as absent, so the next source is
		// tried.
		return ip != null && !ip.trim().isEmpty() && !UNKNOWN.equalsIgnoreCase(ip.trim());
	}
}
