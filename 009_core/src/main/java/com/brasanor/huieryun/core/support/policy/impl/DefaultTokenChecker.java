/*
 * Token policy that reads the raw Authorization header and, when a signing key is configured,
 * requires a header that parses as a JWS signed with that key. With an empty key, every request is
 * accepted.
 */
package com.brasanor.huieryun.core.support.policy.impl;

import com.brasanor.huieryun.core.support.policy.TokenCheckPolicy;
import com.brasanor.huieryun.core.util.JwtUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public class DefaultTokenChecker implements TokenCheckPolicy {
	private static final Logger logger = LoggerFactory.getLogger(DefaultTokenChecker.class);
	
	/**
	 * An empty value disables both the presence check and the signature check.
	 */
	@Value("${gtmc.glaf.security.policy.signature.key}")
	private String signKey;

	@Override
	public boolean accept(HttpServletRequest request) {
		String token = request.getHeader("Authorization");
		// A missing header gives null, which counts as empty here.
		boolean exist = checkExist(token);
		if (exist) 
			return checkSign(token == null ? null : token.trim());
		else return false;
	}
	
	private boolean checkExist(String token) {
		if (!StringUtils.isEmpty(signKey) && StringUtils.isEmpty(token)) { //no token in header although a sign key is configured
			return false; 
		} 
		return true;
	}
	
	protected boolean checkSign(String token) {
		if (!StringUtils.isEmpty(signKey)) { //check if token correct
			try {
				// Throws on a malformed, wrongly signed or expired token; the returned claims are
				// ignored.
				JwtUtil.parse(token, signKey);
			} catch(Exception e) {
				// Any parse exception means rejection; only its message is logged.
				logger.warn("Token check failed with error: {}", e.getMessage());
				return false;
			}
		}
		return true;
	}

}
