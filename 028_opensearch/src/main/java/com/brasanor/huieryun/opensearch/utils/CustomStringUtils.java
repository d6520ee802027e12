/*
 * Converts column or class names into property-style names with a lower-case start.
 */
package com.brasanor.huieryun.opensearch.utils;

public class CustomStringUtils
{
	/**
	 * 列名或类名转为属性名：user_name、USER_NAME -> userName，Item -> item
	 */
	public static String toClassPropertyName(String name) {
		if (name == null || name.isEmpty()) {
			return name;
		}
		if (name.indexOf('_') < 0) {
			// Without underscores only the first letter is lowered: "UserName" becomes "userName".
			return Character.toLowerCase(name.charAt(0)) + name.substring(1);
		}
		StringBuilder builder = new StringBuilder(name.length());
		boolean upper = false;
		// The whole name is lowered first, so "USER_NAME" becomes "user_name" and then "userName".
		for (char c : name.toLowerCase().toCharArray()) {
			if (c == '_') {
				// An underscore before any letter is dropped without capitalizing: "_id" gives
				// "id"; "a__b" gives "aB".
				upper = builder.length() > 0;
			} else {
				builder.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return builder.toString();
	}
}
