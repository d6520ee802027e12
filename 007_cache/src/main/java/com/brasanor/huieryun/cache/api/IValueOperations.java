/*
 * Single-value cache operations on keys held in named groups: object storage, counters, string
 * ranges, multi-key reads and writes, and set-if-absent. Abstract methods take the group first,
 * and default overloads supply getDefaultGroup(), an expiry of 0 and an increment of 1, then
 * forward. The increment methods come in two kinds: the WithException ones let failures propagate,
 * while the plain ones call them and turn any RuntimeException into a sentinel value. Deprecated
 * add, setnx and getSet remain only to forward to setIfAbsent and getAndSet.
 */
package com.brasanor.huieryun.cache.api;

import com.brasanor.annotation.DeprecatedDescForJDK8;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IValueOperations extends IBaseOperations{

	default boolean setCache(String key, Object obj) {
		return setCache(this.getDefaultGroup(), key, obj, 0);
	}

	default boolean setCache(String key, Object obj, int ttl) {
		return setCache(this.getDefaultGroup(), key, obj, ttl);
	}

	default boolean setCache(String group, String key, Object obj) {
		return setCache(group, key, obj, 0);
	}

	/**
	 *
	 * @param group
	 * @param key
	 * @param obj
	 * @param ttl 缓存有效时间，单位：秒
	 * @return
	 */
	boolean setCache(String group, String key, Object obj, int ttl);

	default boolean setPersistCache(String key, Object obj) {
		return setPersistCache(this.getDefaultGroup(), key, obj);
	}

	boolean setPersistCache(String group, String key, Object obj);

	/**
	 * getCache takes a Class for plain types; the TypeReference overload below carries full
	 * generic information from Jackson, such as List<Foo>, which a Class object cannot express.
	 */
	default <T> T getCache(String key, Class<T> clz) {
		return getCache(this.getDefaultGroup(), key, clz);
	}

	<T> T getCache(String group, String key, Class<T> clz);

	default <T> T getCache(String key, TypeReference<T> typeReference) {
		return getCache(this.getDefaultGroup(), key, typeReference);
	}

	<T> T getCache(String group, String key, TypeReference<T> typeReference);

	default boolean delCache(String key) {
		return delCache(this.getDefaultGroup(), key);
	}

	boolean delCache(String group, String key);

	default Set<String> delCacheByPattern(String pattern) {
		return delCacheByPattern(this.getDefaultGroup(), pattern);
	}

	Set<String> delCacheByPattern(String group, String pattern);

	/**
	 * This returns one boolean for the whole batch; delCacheAndReturnKeys, which has no
	 * default-group overload, returns a key list instead.
	 */
	default boolean delCache(List<String> keys) {
		return delCache(this.getDefaultGroup(), keys);
	}

	boolean delCache(String group, List<String> keys);

	List<String> delCacheAndReturnKeys(String group, List<String> keys);

	/**
	 * 方法改名: 以setIfAbsent来使用
	 * @param key
	 * @param obj
	 * @return
	 */
	@DeprecatedDescForJDK8(since="1.2.0", replaceBy="setIfAbsent(key, value)", forRemoval=true)
	@Deprecated
	default boolean add(String key, Object obj){
		// Because obj is statically an Object, this resolves to the Object overload of setIfAbsent
		// even when the runtime value is a String, since Java picks overloads from declared types.
		return setIfAbsent(key, obj);
	}

	/**
	 * 方法改名: 以setIfAbsent来使用
	 * @param key
	 * @param obj
	 * @param ttl 缓存有效时间，单位：秒
	 * @return
	 */
	@DeprecatedDescForJDK8(since="1.2.0", replaceBy="setIfAbsent(key, value, seconds)", forRemoval=true)
	@Deprecated
	default boolean add(String key, Object obj, int ttl){
		return this.setIfAbsent(this.getDefaultGroup(), key, obj, ttl);
	}

	/**
	 * 方法改名: 以setIfAbsent来使用
	 * @param group 缓存分组名
	 * @param key
	 * @param obj
	 * @param ttl 缓存有效时间，单位：秒
	 * @return
	 */
	@DeprecatedDescForJDK8(since="1.2.0", replaceBy="setIfAbsent(group, key, value, seconds)", forRemoval=true)
	@Deprecated
	default boolean add(String group, String key, Object obj, int ttl){
		return this.setIfAbsent(group, key, obj, ttl);
	}

	default Long incr(String key) {
		// The literal 0 widens to the long seconds parameter, so this reaches incr(key, long) and
		// then incrBy with an increment of 1.
		return this.incr(key, 0);
	}

	default Long incrWithException(String key) {
		return this.incrWithException(key, 0);
	}

	/**
	 *
	 * @param key
	 * @param seconds 失效时间，单位：秒。如果设置为0，则不设置失效时间
	 * @return
	 */
	default Long incr(String key, long seconds) {
		// The literal 1 is an int and selects the long-increment incrBy rather than the double
		// one, because widening int to long is the more specific conversion.
		return this.incrBy(key, 1, seconds);
	}

	default Long incrWithException(String key, long seconds) {
		return this.incrByWithException(key, 1, seconds);
	}

	default Long incrBy(String key, long increment) {
		return this.incrBy(key, increment, 0);
	}

	default Long incrByWithException(String key, long increment) {
		return this.incrByWithException(key, increment, 0);
	}

	/**
	 *
	 * @param key
	 * @param increment
	 * @param seconds 失效时间，单位：秒。如果设置为0，则不设置失效时间
	 * @return
	 */
	default Long incrBy(String key, long increment, long seconds) {
		// Any RuntimeException from incrByWithException is swallowed and 0L returned. A result of
		// 0 can therefore mean either a failure or a counter that really reached 0, for example 5
		// incremented by -5; callers that must tell them apart use incrByWithException.
		try{
			return this.incrByWithException(key, increment, seconds);
		}catch(RuntimeException e){
			return 0L;
		}
	}

	default Long incrByWithException(String key, long increment, long seconds) {
		// No default counter overload takes a group. Callers needing another group call the
		// abstract incrByWithException directly, and then get no exception-catching wrapper.
		return this.incrByWithException(this.getDefaultGroup(), key, increment, seconds);
	}

	/**
	 *
	 * @param group
	 * @param key
	 * @param increment
	 * @param seconds 失效时间，单位：秒。如果设置为0，则不设置失效时间
	 * @return
	 */
	Long incrByWithException(String group, String key, long increment, long seconds);

	default Double incrBy(String key, double increment) {
		return this.incrBy(key, increment, 0);
	}

	default Double incrByWithException(String key, double increment) {
		return this.incrByWithException(key, increment, 0);
	}

	/**
	 *
	 * @param key
	 * @param increment
	 * @param seconds 失效时间，单位：秒。如果设置为0，则不设置失效时间
	 * @return
	 */
	default Double incrBy(String key, double increment, long seconds) {
		// Failures here return Double.NaN, which cannot collide with a real sum as 0L can on the
		// long path; test it with Double.isNaN, since NaN == NaN is false.
		try{
			return this.incrByWithException(key, increment, seconds);
		}catch(RuntimeException e){
			return Double.NaN;
		}
	}

	default Double incrByWithException(String key, double increment, long seconds) {
		return this.incrByWithException(this.getDefaultGroup(), key, increment, seconds);
	}

	/**
	 *
	 * @param group
	 * @param key
	 * @param increment
	 * @param seconds 失效时间，单位：秒。如果设置为0，则不设置失效时间
	 * @return
	 */
	Double incrByWithException(String group, String key, double increment, long seconds);

	default String getrange(String key, long startOffset, long endOffset) {
		return this.getrange(this.getDefaultGroup(), key, startOffset, endOffset);
	}

	String getrange(String group, String key, long startOffset, long endOffset);

	/**
	 * decr goes through decrBy with 1; unlike the incr family, it has a group-taking default, no
	 * expiry argument and no exception-catching wrapper.
	 */
	default Long decr(String key) {
		return decr(this.getDefaultGroup(), key);
	}

	default Long decr(String group, String key) {
		return decrBy(group, key, 1);
	}

	default Long decrBy(String key, long decrement) {
		return decrBy(this.getDefaultGroup(), key, decrement);
	}

	Long decrBy(String group, String key, long decrement);

	default Long strlen(String key) {
		return strlen(this.getDefaultGroup(), key);
	}

	Long strlen(String group, String key);

	/**
	 * msetnx and mset take only String values, while setCache and setIfAbsent accept any Object,
	 * and every key in the map uses the one group given.
	 */
	boolean msetnx(String group, Map<String, String> map);

	default boolean msetnx(Map<String, String> map) {
		return msetnx(this.getDefaultGroup(), map);
	}

	Long setrange(String group, String key, long offset, String value);

	default Long setrange(String key, long offset, String value) {
		return setrange(this.getDefaultGroup(), key, offset, value);
	}

	Long append(String group, String key, String value);

	default Long append(String key, String value) {
		return append(this.getDefaultGroup(), key, value);
	}

	/**
	 * 方法准备废弃
	 */
	@DeprecatedDescForJDK8(since="1.2.1", replaceBy="getAndSet", forRemoval=true)
	@Deprecated
	default String getSet(String group, String key, String value) {
		return getAndSet(group, key, value);
	}

	/**
	 * 方法准备废弃，使用getAndSet
	 * @param key
	 * @param value
	 * @return
	 */
	@DeprecatedDescForJDK8(since="1.2.1", replaceBy="getAndSet", forRemoval=true)
	@Deprecated
	default String getSet(String key, String value) {
		// Both getSet overloads end at getAndSet; this form first passes through the
		// three-argument getSet with the default group.
		return getSet(this.getDefaultGroup(), key, value);
	}

	String getAndSet(String group, String key, String value);

	default String getAndSet(String key, String value) {
		return getAndSet(this.getDefaultGroup(), key, value);
	}

	/**
	 * mget returns a typed List, as getCache does for one key; the TypeReference form handles
	 * element types with generic parameters.
	 */
	default <T> List<T> mget(String[] keys, Class<T> clz) {
		return mget(this.getDefaultGroup(), keys, clz);
	}

	<T> List<T> mget(String group, String[] keys, Class<T> clz);

	default <T> List<T> mget(String[] keys, TypeReference<T> typeReference) {
		return mget(this.getDefaultGroup(), keys, typeReference);
	}

	<T> List<T> mget(String group, String[] keys, TypeReference<T> typeReference);

	boolean mset(String group, Map<String, String> keysAndValues);

	default boolean mset(Map<String, String> keysAndValues) {
		return mset(this.getDefaultGroup(), keysAndValues);
	}

	/**
	 * 使用setIfAbsent实现
	 * @param key
	 * @param value
	 * @return
	 */
	@DeprecatedDescForJDK8(since="1.2.0", replaceBy="setIfAbsent(key, value)", forRemoval=true)
	@Deprecated
	default Long setnx(String key, String value) {
		return setnx(this.getDefaultGroup(), key, value);
	}

	/**
	 * 使用setIfAbsent实现
	 * @param group
	 * @param key
	 * @param value
	 * @return
	 */
	@DeprecatedDescForJDK8(since="1.2.0", replaceBy="setIfAbsent(group, key, value)", forRemoval=true)
	@Deprecated
	default Long setnx(String group, String key, String value) {
		// Because value is a String, this selects the String overload of setIfAbsent. Its Boolean
		// is then mapped so that null and false give 0L and only true gives 1L.
		Boolean result = this.setIfAbsent(group, key, value);
		return (null == result || false == result) ? 0L : 1L;
	}

	default Boolean setIfAbsent(String key, String value) {
		return this.setIfAbsent(this.getDefaultGroup(), key, value);
	}

	Boolean setIfAbsent(String group, String key, String value);

	default Boolean setIfAbsent(String key, String value, int second) {
		return this.setIfAbsent(this.getDefaultGroup(), key, value, second);
	}

	Boolean setIfAbsent(String group, String key, String value, int seconds);

	/**
	 * A value declared as Object lands here rather than in the String overload, even when it holds
	 * a String, so the overload chosen follows the declared type at the call site.
	 */
	default Boolean setIfAbsent(String key, Object value) {
		return this.setIfAbsent(this.getDefaultGroup(), key, value);
	}

	Boolean setIfAbsent(String group, String key, Object value);

	default Boolean setIfAbsent(String key, Object value, int second) {
		return this.setIfAbsent(this.getDefaultGroup(), key, value, second);
	}

	Boolean setIfAbsent(String group, String key, Object value, int seconds);
}
