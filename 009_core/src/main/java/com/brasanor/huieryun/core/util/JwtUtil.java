package com.brasanor.huieryun.core.util;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class JwtUtil {

	/**
	 * Constructs a JWT signed with HS256 and sets the claims
	 *
	 * @param id
	 * @param subject
	 * @param signKey
	 * @param ttlInSeconds
	 * @param claims
	 * @return JWT String, or null if id, subject or signKey is null
	 */
	public static String create(String id, String subject, String signKey, int ttlInSeconds, Map<String, Object> claims) {
		return create(id, subject, signKey, SignatureAlgorithm.HS256, ttlInSeconds, claims);
	}

	/**
	 * Constructs a signed JWT and sets the claims
	 *
	 * @param id
	 * @param subject
	 * @param signKey
	 * @param sa
	 * @param ttlInSeconds
	 * @param claims
	 * @return JWT String, or null if id, subject or signKey is null
	 */
	public static String create(String id, String subject, String signKey, SignatureAlgorithm sa, 
			int ttlInSeconds, Map<String, Object> claims) {
		if (id == null || subject== null || signKey == null)
			return null;

		// Let's set the JWT Claims
		long nowInMs = System.currentTimeMillis();
		// setClaims replaces the whole claim set, so it must come first. The id, subject, issuer
		// and issued-at set after it override same-named entries in the caller's map.
		JwtBuilder jwtBuilder = Jwts.builder()
				.setHeaderParam("typ", "JWT")
				.setHeaderParam("alg", sa.getValue())
				.setClaims(claims)
				.setId(id)
				.setSubject(subject)
				.setIssuer("ExampleIssuer")
				.setIssuedAt(new Date(nowInMs))
				.signWith(sa, generateKey(signKey));

		//if it has been TTL specified, add the following claims
		if (ttlInSeconds > 0) {
			// The 1000L keeps the product in long. For example, 3600 seconds puts expiry one hour
			// after issue, while int arithmetic would overflow above 2147483 seconds.
			jwtBuilder.setExpiration(new Date(nowInMs + ttlInSeconds * 1000L));
		}
		
		//Builds the JWT and serializes it to a compact, URL-safe string
		return jwtBuilder.compact();
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(String jwt, String signKey) {
		//This line will throw an exception if it is not a signed JWS (as expected)
        Claims claims = Jwts.parser()         
           .setSigningKey(generateKey(signKey))
           .parseClaimsJws(jwt).getBody();
        // Claims extends Map<String, Object>, so this cast always holds.
        return (Map<String, Object>) claims;
	}
	
	private static SecretKey generateKey(String signKey) {
		// The key bytes come from the platform default charset, so create and parse must see the
		// same string under the same charset.
		byte[] byteKey = signKey.getBytes();
		SecretKeySpec key = new SecretKeySpec(byteKey, 0, byteKey.length, "AES");
		return key;
	}
}
