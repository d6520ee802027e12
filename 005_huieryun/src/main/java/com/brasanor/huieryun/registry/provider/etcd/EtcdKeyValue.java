/*
 * UTF-8 conversions for the registry's etcd keys, which join group and key with a slash, and the
 * upper bound used for range reads.
 */
package com.brasanor.huieryun.registry.provider.etcd;

import com.google.protobuf.ByteString;

import java.nio.charset.Charset;

public class EtcdKeyValue {

	static final Charset STR_CHARSET = Charset.forName("UTF-8");
	
	static final String GROUP_KEY_SEPERATOR = "/";
	static final char END_CHARACTER = 0xfe;

	static ByteString toByteString(String group, String key) {
		return ByteString.copyFrom(group + GROUP_KEY_SEPERATOR + key, STR_CHARSET);
	}

	static ByteString toByteString(String str) {
		return ByteString.copyFrom(str, STR_CHARSET);
	}

	static String toString(ByteString byteString) {
		return byteString.toString(STR_CHARSET);
	}

	// range end for prefix queries and watches
	static String getEndKey(String key) {
		// For key "db" the range ["db", "db"+END_CHARACTER) takes in "db" and every extension
		// whose next UTF-8 byte sorts below that character's encoding.
		return key + END_CHARACTER;
		
	}
}
