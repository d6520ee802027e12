/*
 * Set operations on keys held in named groups, laid out like the list interface. Abstract methods
 * take the group first, and default overloads fill in getDefaultGroup(), plus a ttl of 0 for sadd,
 * before forwarding. Members go in typed through sadd's List<T> but are removed and returned as
 * plain Strings.
 */
package com.brasanor.huieryun.cache.api;

import java.util.List;
import java.util.Set;

public interface ISetOperations extends IBaseOperations{

	default <T> Long sadd(String key, List<T> members) {
		return this.sadd(this.getDefaultGroup(), key, members, 0);
	}

	default <T> Long sadd(String key, List<T> members, int ttl) {
		return this.sadd(this.getDefaultGroup(), key, members, ttl);
	}

	default <T> Long sadd(String group, String key, List<T> members) {
		return this.sadd(group, key, members, 0);
	}

	<T> Long sadd(String group, String key, List<T> members, int ttl);

	default Set<String> smembers(String key) {
		return smembers(this.getDefaultGroup(), key);
	}

	Set<String> smembers(String group, String key);

	default Long srem(String key, String[] members) {
		return srem(this.getDefaultGroup(), key, members);
	}

	Long srem(String group, String key, String[] members);

	default String spop(String key) {
		return spop(this.getDefaultGroup(), key);
	}

	String spop(String group, String key);

	default Set<String> spop(String key, long count) {
		return spop(this.getDefaultGroup(), key, count);
	}

	/**
	 * With a count, spop returns a Set while srandmember returns a List; the single-member forms
	 * of both return one String.
	 */
	Set<String> spop(String group, String key, long count);

	default Long smove(String srckey, String dstkey, String member) {
		return smove(this.getDefaultGroup(), srckey, dstkey, member);
	}

	/**
	 * srckey and dstkey are looked up in the one group given; the same single group applies to
	 * every key array and dstkey of the sinter, sunion and sdiff methods.
	 */
	Long smove(String group, String srckey, String dstkey, String member);

	default Long scard(String key) {
		return scard(this.getDefaultGroup(), key);
	}

	Long scard(String group, String key);

	default Boolean sismember(String key, String member) {
		return sismember(this.getDefaultGroup(), key, member);
	}

	Boolean sismember(String group, String key, String member);

	default Set<String> sinter(String[] keys) {
		return sinter(this.getDefaultGroup(), keys);
	}

	Set<String> sinter(String group, String[] keys);

	/**
	 * The store variants write the result into dstkey in the same group and return a Long, where
	 * the plain variants return the resulting Set.
	 */
	default Long sinterstore(String dstkey, String[] keys) {
		return sinterstore(this.getDefaultGroup(), dstkey, keys);
	}

	Long sinterstore(String group, String dstkey, String[] keys);

	default Set<String> sunion(String[] keys) {
		return sunion(this.getDefaultGroup(), keys);
	}

	Set<String> sunion(String group, String[] keys);

	default Long sunionstore(String dstkey, String[] keys) {
		return sunionstore(this.getDefaultGroup(), dstkey, keys);
	}

	Long sunionstore(String group, String dstkey, String[] keys);

	default Set<String> sdiff(String[] keys) {
		return sdiff(this.getDefaultGroup(), keys);
	}

	Set<String> sdiff(String group, String[] keys);

	default Long sdiffstore(String dstkey, String[] keys) {
		return sdiffstore(this.getDefaultGroup(), dstkey, keys);
	}

	Long sdiffstore(String group, String dstkey, String[] keys);

	default String srandmember(String key) {
		return srandmember(this.getDefaultGroup(), key);
	}

	String srandmember(String group, String key);

	default List<String> srandmember(String key, int count) {
		return srandmember(this.getDefaultGroup(), key, count);
	}

	List<String> srandmember(String group, String key, int count);
}
