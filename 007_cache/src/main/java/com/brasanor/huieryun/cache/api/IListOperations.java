/*
 * List operations on keys held in named groups. Every abstract method takes the group as its first
 * argument. Each default overload only fills in what the caller left out, then forwards to the
 * abstract form: the group comes from getDefaultGroup() in the parent interface, the push methods
 * get a ttl of 0, and getList gets the bounds 0 and -1. An implementing class therefore supplies
 * only the group-taking methods, and it decides what a default group or a ttl of 0 means.
 */
package com.brasanor.huieryun.cache.api;

import java.util.List;

public interface IListOperations extends IBaseOperations{

	/**
	 * The bounds 0 and -1 reach the abstract getList unchanged, and the implementing class decides
	 * what -1 selects; callers wanting a fixed slice use the four- or five-argument form.
	 */
	default <T> List<T> getList(String key, Class<T> clz) {
		return this.getList(this.getDefaultGroup(), key, 0, -1, clz);
	}

	default <T> List<T> getList(String group, String key, Class<T> clz) {
		return this.getList(group, key, 0, -1, clz);
	}

	default <T> List<T> getList(String key, Integer start, Integer endEx, Class<T> clz) {
		return this.getList(this.getDefaultGroup(), key, start, endEx, clz);
	}

	<T> List<T> getList(String group, String key, Integer start, Integer endEx, Class<T> clz);

	default <T> void lpush(String key, List<T> value) {
		this.lpush(this.getDefaultGroup(), key, value, 0);
	}

	default <T> void lpush(String key, List<T> value, int ttl) {
		this.lpush(this.getDefaultGroup(), key, value, ttl);
	}

	default <T> void lpush(String group, String key, List<T> value) {
		this.lpush(group, key, value, 0);
	}

	<T> void lpush(String group, String key, List<T> value, int ttl);

	default <T> void rpush(String key, List<T> value) {
		rpush(this.getDefaultGroup(), key, value, 0);
	}

	default <T> void rpush(String key, List<T> value, int ttl) {
		rpush(this.getDefaultGroup(), key, value, ttl);
	}

	default <T> void rpush(String group, String key, List<T> value) {
		rpush(group, key, value, 0);
	}

	<T> void rpush(String group, String key, List<T> value, int ttl);

	/**
	 * lindex and the pop methods return elements as raw Strings, whereas getList is given a Class
	 * for the element type of the list it returns.
	 */
	String lindex(String group, String key, long index);

	default String lindex(String key, long index) {
		return lindex(this.getDefaultGroup(), key, index);
	}

	/**
	 * Source and destination keys are both resolved in the one group; no overload lets the two
	 * keys sit in different groups, and the same holds for brpoplpush.
	 */
	default String rpoplpush(String srckey, String dstkey) {
		return rpoplpush(this.getDefaultGroup(), srckey, dstkey);
	}

	String rpoplpush(String group, String srckey, String dstkey);

	/**
	 * The blocking pops come in pairs: a single key with a timeout returns one String, an array of
	 * keys returns a List, and the array form here takes no timeout argument.
	 */
	default List<String> blpop(String[] keys) {
		return blpop(this.getDefaultGroup(), keys);
	}

	List<String> blpop(String group, String[] keys);

	default String blpop(int timeout, String key) {
		return blpop(this.getDefaultGroup(), timeout, key);
	}

	String blpop(String group, int timeout, String key);

	default List<String> blpop(int timeout, String[] keys) {
		return blpop(this.getDefaultGroup(), timeout, keys);
	}

	List<String> blpop(String group, int timeout, String[] keys);

	default List<String> brpop(String[] keys) {
		return brpop(this.getDefaultGroup(), keys);
	}

	List<String> brpop(String group, String[] keys);

	default String brpop(int timeout, String key) {
		return brpop(this.getDefaultGroup(), timeout, key);
	}

	String brpop(String group, int timeout, String key);

	default List<String> brpop(int timeout, String[] keys) {
		return brpop(this.getDefaultGroup(), timeout, keys);
	}

	List<String> brpop(String group, int timeout, String[] keys);

	default String brpoplpush(String source, String destination, int timeout) {
		return brpoplpush(this.getDefaultGroup(), source, destination, timeout);
	}

	String brpoplpush(String group, String source, String destination, int timeout);

	Long lrem(String group, String key, long count, String value);

	default Long lrem(String key, long count, String value) {
		return lrem(this.getDefaultGroup(), key, count, value);
	}

	Long llen(String group, String key);

	default Long llen(String key) {
		return llen(this.getDefaultGroup(), key);
	}

	boolean ltrim(String group, String key, long start, long end);

	default boolean ltrim(String key, long start, long end) {
		return ltrim(this.getDefaultGroup(), key, start, end);
	}

	String lpop(String group, String key);

	default String lpop(String key) {
		return lpop(this.getDefaultGroup(), key);
	}

	String rpop(String group, String key);

	default String rpop(String key) {
		return rpop(this.getDefaultGroup(), key);
	}

	/**
	 * lpushx and rpushx keep the same ttl 0 default as lpush and rpush, but they return a Long
	 * where the push methods return void.
	 */
	default <T> Long lpushx(String key, List<T> valueList) {
		return lpushx(this.getDefaultGroup(), key, valueList, 0);
	}

	default <T> Long lpushx(String key, List<T> valueList, int ttl) {
		return lpushx(this.getDefaultGroup(), key, valueList, ttl);
	}

	default <T> Long lpushx(String group, String key, List<T> valueList) {
		return lpushx(group, key, valueList, 0);
	}

	<T> Long lpushx(String group, String key, List<T> valueList, int ttl);

	default <T> Long rpushx(String key, List<T> valueList) {
		return rpushx(this.getDefaultGroup(), key, valueList, 0);
	}

	default <T> Long rpushx(String key, List<T> valueList, int ttl) {
		return rpushx(this.getDefaultGroup(), key, valueList, ttl);
	}

	default <T> Long rpushx(String group, String key, List<T> valueList) {
		return rpushx(group, key, valueList, 0);
	}

	<T> Long rpushx(String group, String key, List<T> valueList, int ttl);

	<T> boolean lset(String group, String key, long index, T value);

	/**
	 * The value is generic, while lindex and the pops return String, so reading a typed value back
	 * goes through getList with a Class.
	 */
	default <T> boolean lset(String key, long index, T value) {
		return lset(this.getDefaultGroup(), key, index, value);
	}
}
