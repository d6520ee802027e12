/*
 * Wraps a Spring Data Redis template behind the cache service interfaces, so callers work with a
 * group plus a key instead of raw Redis keys. Nearly every method first passes the group and key
 * through the inherited combineKey or combineKeys, then makes one template call, turning null
 * Boolean or Long replies into false, 0, null or an empty collection where the code does so.
 * Values written through the Object or generic overloads are turned into JSON with JacksonUtil,
 * and reads hand the stored text to the inherited converters or to JacksonUtil. The template comes
 * from the one-argument constructor or from init. One listener container is built on the first
 * subscription and shared by all later ones.
 */
package com.brasanor.huieryun.cache.redis.impl;

import cn.hutool.core.map.MapUtil;

import com.brasanor.huieryun.cache.api.AbstractCacheService;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.cache.api.IRedisCacheService;
import com.brasanor.huieryun.cache.api.IRedisSubProcessor;
import com.brasanor.huieryun.cache.api.model.GeoCoordinate;
import com.brasanor.huieryun.cache.api.model.GeoRadiusParam;
import com.brasanor.huieryun.cache.api.model.GeoRadiusResponse;
import com.brasanor.huieryun.cache.api.model.GeoUnit;
import com.brasanor.huieryun.cache.api.model.ScanResult;
import com.brasanor.huieryun.cache.api.model.Tuple;
import com.brasanor.huieryun.cache.redis.config.RedisFactoryUtils;
import com.brasanor.huieryun.cache.vo.CacheRegistryVo;
import com.brasanor.util.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.geo.Circle;
import org.springframework.data.geo.Distance;
import org.springframework.data.geo.GeoResult;
import org.springframework.data.geo.GeoResults;
import org.springframework.data.geo.Metric;
import org.springframework.data.geo.Point;
import org.springframework.data.redis.connection.DataType;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisGeoCommands;
import org.springframework.data.redis.connection.RedisZSetCommands;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.CustomStringRedisTemplate;
import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.core.query.SortQuery;
import org.springframework.data.redis.core.query.SortQueryBuilder;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.PatternTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.util.CollectionUtils;

/**
 * 缓存服务接口redis实现
 * 注意：如果key不支持存入redis，或者保存时需要额外处理，请在实现类中增加扩展方法！
 * 此处只做API封装
 */
public class RedisCacheServiceImpl extends AbstractCacheService implements ICacheService, IRedisCacheService {
	private static final Logger logger = LoggerFactory.getLogger(RedisCacheServiceImpl.class);

	/**
	 * Template that every operation goes through. The one-argument constructor sets it and init
	 * replaces it; after the no-argument constructor it stays null until init runs.
	 */
	private CustomStringRedisTemplate stringRedisTemplate;

	/**
	 * Subscription container shared by subscribe and psubscribe; null until getListenerContainer
	 * first builds it.
	 */
	private RedisMessageListenerContainer listenerContainer;

	/**
	 * Leaves the template unset, so init has to run before any Redis operation is called.
	 */
	public RedisCacheServiceImpl() {
	}

	public RedisCacheServiceImpl(CustomStringRedisTemplate stringRedisTemplate) {
		this.stringRedisTemplate = stringRedisTemplate;
	}

	/**
	 * 初始化方法，跟构造方法同样的作用
	 *
	 * @param group
	 * @param cacheRegistryVo
	 */
	@Override
	public void init(String group, CacheRegistryVo cacheRegistryVo) {
		// The parent init runs first. Then a new connection factory is built from the registry
		// settings and wrapped in a fresh template, which replaces any template given to the
		// constructor.
		super.init(group,cacheRegistryVo);
		RedisConnectionFactory redisConnectionFactory = RedisFactoryUtils.getConnectionFactory(cacheRegistryVo);
		this.stringRedisTemplate = new CustomStringRedisTemplate(redisConnectionFactory);
	}

	/**
	 * Sets the default group that publish(channel, message) and periodLimiting combine with their
	 * keys.
	 */
	@Override
	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public String getDefaultGroup() {
		return this.group;
	}

	@Override
	public boolean exists(String group, String key) {
		String combineKey = combineKey(group, key);
		// hasKey returns a Boolean that can be null; a null reply is reported as false.
		Boolean exists = stringRedisTemplate.hasKey(combineKey);
		return exists == null ? false : exists;
	}

	/**
	 * 获取key所对应值得类型
	 *
	 * @param group
	 * @param key
	 * @return
	 */
	@Override
	public String type(String group, String key) {
		String combineKey = combineKey(group, key);
		// code() gives the Redis type name, such as "string" or "hash"; a null reply gives null
		// rather than a name.
		DataType type = stringRedisTemplate.type(combineKey);
		return type == null ? null : type.code();
	}

	/**
	 * 用新的key替换旧的key
	 *
	 * @param group
	 * @param oldKey
	 * @param newKey
	 * @return
	 */
	@Override
	public boolean rename(String group, String oldKey, String newKey) {
		// Both names are combined with the same group, so a key can only be renamed within its
		// group. The method returns true unconditionally; a Redis error, such as a missing old
		// key, comes out of the template as an exception.
		String oldCombineKey = combineKey(group, oldKey);
		String newCombineKey = combineKey(group, newKey);
		stringRedisTemplate.rename(oldCombineKey, newCombineKey);
		return true;
	}

	/**
	 * 当且仅当newKey不存在时，用新的key替换旧的key
	 *
	 * @param group
	 * @param oldKey
	 * @param newKey
	 * @return
	 */
	@Override
	public Long renamenx(String group, String oldKey, String newKey) {
		String oldCombineKey = combineKey(group, oldKey);
		String newCombineKey = combineKey(group, newKey);
		Boolean result = stringRedisTemplate.renameIfAbsent(oldCombineKey, newCombineKey);
		// Maps the Boolean reply onto the 1/0 convention of RENAMENX: 1 only when the rename
		// happened, 0 when newKey already existed or the reply was null.
		return Boolean.TRUE.equals(result) ? 1L : 0L;
	}

	@Override
	public String getrange(String group, String key, long startOffset, long endOffset) {
		String combineKey = combineKey(group, key);
		// Both offsets are inclusive and may be negative to count from the end, as with GETRANGE;
		// 0 and -1 return the whole string.
		return stringRedisTemplate.opsForValue().get(combineKey, startOffset, endOffset);
	}

	/**
	 * 自增指定的一个递减置，返回减去后的值
	 *
	 * @param group
	 * @param key
	 * @param decrement 增量
	 * @return
	 */
	@Override
	public Long decrBy(String group, String key, long decrement) {
		String combineKey = combineKey(group, key);
		// The amount is negated and passed to increment, so decrBy with 5 on a stored 12 writes
		// and returns 7. Negating Long.MIN_VALUE leaves it unchanged, so that input is passed as
		// it is.
		return stringRedisTemplate.opsForValue().increment(combineKey, -decrement);
	}

	@Override
	public Long strlen(String group, String key) {
		String combineKey = combineKey(group, key);
		// size on a value key gives the length of the stored string, which Redis reports as 0 for
		// a missing key.
		return stringRedisTemplate.opsForValue().size(combineKey);
	}

	@Override
	public boolean msetnx(String group, Map<String, String> dataMap) {
		// Builds a group-combined copy of the map. When that copy is empty, no command is sent and
		// false is returned.
		Map<String, String> combineDataMap = getCombineDataMap(group, dataMap);
		if (MapUtil.isNotEmpty(combineDataMap)) {
			// MSETNX semantics: all pairs are written only if none of the keys exist, and only
			// then is the reply true. A single existing key blocks the whole batch.
			Boolean result = stringRedisTemplate.opsForValue().multiSetIfAbsent(combineDataMap);
			return result == null ? false : result;
		}
		return false;
	}

	@Override
	public Long setrange(String group, String key, long offset, String value) {
		String combineKey = combineKey(group, key);
		// Two separate commands, SETRANGE and then STRLEN. The returned size is the length seen by
		// the second command. Gaps before offset are zero-padded by Redis.
		stringRedisTemplate.opsForValue().set(combineKey, value, offset);
		return stringRedisTemplate.opsForValue().size(combineKey);
	}

	@Override
	public Long append(String group, String key, String value) {
		String combineKey = combineKey(group, key);
		// The template reports the new length as an Integer; null becomes 0, and any other value
		// is widened to long.
		Integer result = stringRedisTemplate.opsForValue().append(combineKey, value);
		return result == null ? 0L : result.longValue();
	}

	@Override
	public String getAndSet(String group, String key, String value) {
		String combineKey = combineKey(group, key);
		// Stores the string as it is, without JSON conversion, and returns the previous value, or
		// null when the key was absent.
		return (String) stringRedisTemplate.opsForValue().getAndSet(combineKey, value);
	}

	@Override
	public String lindex(String group, String key, long index) {
		String combineKey = combineKey(group, key);
		// Negative indexes count from the tail, with -1 the last element; an out-of-range index
		// yields null.
		return (String) stringRedisTemplate.opsForList().index(combineKey, index);
	}

	@Override
	public String rpoplpush(String group, String srckey, String dstkey) {
		String srcCombineKey = combineKey(group, srckey);
		String dstCombineKey = combineKey(group, dstkey);
		// Moves the tail of the source list to the head of the destination in one command; when
		// both keys are equal, this rotates the list by one.
		return (String) stringRedisTemplate.opsForList().rightPopAndLeftPush(srcCombineKey, dstCombineKey);
	}

	@Override
	public List<String> blpop(String group, String[] keys) {
		String[] combineKey = combineKeys(group, keys);
		// Multi-key blocking pops go through customListOps, while the single-key overloads below
		// use the standard list operations.
		return stringRedisTemplate.customListOps().leftPop(combineKey);
	}

	@Override
	public String blpop(String group, int timeout, String key) {
		String combineKey = combineKey(group, key);
		// The int timeout is taken as seconds; when nothing arrives in time, the call returns
		// null.
		return (String) stringRedisTemplate.opsForList().leftPop(combineKey, timeout, TimeUnit.SECONDS);
	}

	@Override
	public List<String> blpop(String group, int timeout, String[] keys) {
		String[] combineKey = combineKeys(group, keys);
		return stringRedisTemplate.customListOps().leftPop(combineKey, timeout, TimeUnit.SECONDS);
	}

	@Override
	public List<String> brpop(String group, String[] keys) {
		String[] combineKey = combineKeys(group, keys);
		// Same as the multi-key blpop but pops from the tail of the lists.
		return stringRedisTemplate.customListOps().rightPop(combineKey);
	}

	@Override
	public String brpop(String group, int timeout, String key) {
		String combineKey = combineKey(group, key);
		return (String) stringRedisTemplate.opsForList().rightPop(combineKey, timeout, TimeUnit.SECONDS);
	}

	@Override
	public List<String> brpop(String group, int timeout, String[] keys) {
		String[] combineKey = combineKeys(group, keys);
		return stringRedisTemplate.customListOps().rightPop(combineKey, timeout, TimeUnit.SECONDS);
	}

	@Override
	public String brpoplpush(String group, String source, String destination, int timeout) {
		String srcCombineKey = combineKey(group, source);
		String dstCombineKey = combineKey(group, destination);

		// Blocking form of rpoplpush: it waits up to timeout seconds for an element in the source
		// list before moving it, and returns null if none arrived.
		return (String) stringRedisTemplate.opsForList().rightPopAndLeftPush(srcCombineKey, dstCombineKey, timeout, TimeUnit.SECONDS);
	}

	@Override
	public Long lrem(String group, String key, long count, String value) {
		String combineKey = combineKey(group, key);
		// count follows LREM: a positive count removes that many matches starting at the head, a
		// negative count starts at the tail, and 0 removes all matches. value is compared as the
		// raw string.
		return stringRedisTemplate.opsForList().remove(combineKey, count, value);
	}

	@Override
	public Long llen(String group, String key) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForList().size(combineKey);
	}

	@Override
	public boolean ltrim(String group, String key, long start, long end) {
		String combineKey = combineKey(group, key);
		// Keeps only the inclusive range start..end and discards the rest. The method always
		// returns true because the trim call gives no reply.
		stringRedisTemplate.opsForList().trim(combineKey, start, end);
		return true;
	}

	@Override
	public String lpop(String group, String key) {
		String combineKey = combineKey(group, key);
		return (String) stringRedisTemplate.opsForList().leftPop(combineKey);
	}

	@Override
	public String rpop(String group, String key) {
		String combineKey = combineKey(group, key);
		return (String) stringRedisTemplate.opsForList().rightPop(combineKey);
	}

	@Override
	public <T> Long lpushx(String group, String key, List<T> valueList, int seconds) {
		// result starts at 0, so a missing key returns 0 and nothing is written.
		Long result = 0L;
		String combineKey = combineKey(group, key);
		// An existence check followed by a separate push stands in for LPUSHX. The push itself
		// would create the key if it disappeared between the two calls. The Boolean from hasKey is
		// unboxed in the condition.
		if (stringRedisTemplate.hasKey(combineKey)) {
			// The whole array goes into one LPUSH, so the last element ends up at the head:
			// [a,b,c] is stored as c,b,a.
			String[] obj = listToArray(valueList);
			result = stringRedisTemplate.opsForList().leftPushAll(combineKey, obj);
			// A seconds value of 0 keeps the current TTL; any other value resets the expiry
			// through expire.
			if (seconds != 0) {
				expire(group, key, seconds);
			}
		}
		return result;
	}

	@Override
	public <T> Long rpushx(String group, String key, List<T> valueList, int seconds) {
		Long result = 0L;
		String combineKey = combineKey(group, key);
		if (stringRedisTemplate.hasKey(combineKey)) {
			String[] obj = listToArray(valueList);
			// Mirrors lpushx but appends at the tail in list order, so [a,b,c] reads back as a,b,c
			// after the existing elements.
			result = stringRedisTemplate.opsForList().rightPushAll(combineKey, obj);
			if (seconds != 0) {
				expire(group, key, seconds);
			}
		}
		return result;
	}

	@Override
	public <T> boolean lset(String group, String key, long index, T value) {
		String combineKey = combineKey(group, key);
		// The value is stored as the JSON text from JacksonUtil.toJson. LSET replies with an error
		// for an index out of range or a missing key, and that error comes out of the template as
		// an exception.
		stringRedisTemplate.opsForList().set(combineKey, index, JacksonUtil.toJson(value));
		return true;
	}

	@Override
	public Boolean hexists(String group, String key, String field) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForHash().hasKey(combineKey, field);
	}

	@Override
	public Long hlen(String group, String key) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForHash().size(combineKey);
	}

	@Override
	public List<String> hvals(String group, String key) {
		String combineKey = combineKey(group, key);
		// Hash values come back as Objects, and objToString converts them into strings.
		List<Object> objects = stringRedisTemplate.opsForHash().values(combineKey);
		return objToString(objects);
	}

	@Override
	public <T> Long hsetnx(String group, String key, String field, T value, int seconds) {
		String combineKey = combineKey(group, key);
		// The Boolean from putIfAbsent is unboxed. The expiry is refreshed only when the field was
		// actually written, so an existing field leaves the TTL of the hash untouched.
		boolean result = stringRedisTemplate.opsForHash().putIfAbsent(combineKey, field, JacksonUtil.toJson(value));
		if (result && seconds != 0) {
			expire(group, key, seconds);
		}
		return result ? 1L : 0L;
	}

	@Override
	public <T> Long sadd(String group, String key, List<T> members, int seconds) {
		String combineKey = combineKey(group, key);
		// Unlike hsetnx, the expiry is applied whenever seconds is non-zero, even if every member
		// was already present and the reply is 0.
		String[] obj = listToArray(members);
		Long result = stringRedisTemplate.opsForSet().add(combineKey, obj);
		if (seconds != 0) {
			expire(group, key, seconds);
		}
		return result;
	}

	@Override
	public Set<String> smembers(String group, String key) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForSet().members(combineKey);
	}

	@Override
	public Long srem(String group, String key, String[] members) {
		Long result = 0L;
		String combineKey = combineKey(group, key);
		// A null or empty member array skips the call and returns 0.
		if (members != null && members.length > 0) {
			result = stringRedisTemplate.opsForSet().remove(combineKey, members);
		}
		return result;
	}

	@Override
	public String spop(String group, String key) {
		String combineKey = combineKey(group, key);
		return (String) stringRedisTemplate.opsForSet().pop(combineKey);
	}

	@Override
	public Set<String> spop(String group, String key, long count) {
		String combineKey = combineKey(group, key);
		// The counted pop returns a list, which is copied into a HashSet. An empty or null reply
		// yields null, not an empty set.
		List<String> list = stringRedisTemplate.opsForSet().pop(combineKey, count);
		if (!CollectionUtils.isEmpty(list)) {
			return new HashSet<>(list);
		}
		return null;
	}

	@Override
	public Long smove(String group, String srckey, String dstkey, String member) {
		String combineSrcKey = combineKey(group, srckey);
		String combineDstKey = combineKey(group, dstkey);

		Boolean result = stringRedisTemplate.opsForSet().move(combineSrcKey, combineDstKey, member);
		// A true reply from SMOVE becomes 1. False (the member was not in the source) or null
		// becomes 0.
		return result != null && result ? 1L : 0L;
	}

	@Override
	public Long scard(String group, String key) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForSet().size(combineKey);
	}

	@Override
	public Boolean sismember(String group, String key, String member) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForSet().isMember(combineKey, member);
	}

	@Override
	public Set<String> sinter(String group, String[] keys) {
		Set<String> set = null;
		// Null or empty keys skip the call and return null.
		if (keys != null && keys.length > 0) {
			String[] combineKeys = combineKeys(group, keys);
			// The first key is passed both as the base key and again inside the list. Intersecting
			// a set with itself changes nothing, so keys {a,b} compute a∩a∩b, which equals a∩b.
			set = stringRedisTemplate.opsForSet().intersect(combineKeys[0], Arrays.asList(combineKeys));
		}
		return set;
	}

	@Override
	public Long sinterstore(String group, String dstkey, String[] keys) {
		Long result = null;
		if (keys != null && keys.length > 0) {
			String dstCombineKey = combineKey(group, dstkey);
			String[] combineKeys = combineKeys(group, keys);
			// Same repeated first key as sinter. The intersection is written to dstCombineKey,
			// replacing it, and its size is returned.
			result = stringRedisTemplate.opsForSet().intersectAndStore(combineKeys[0], Arrays.asList(combineKeys), dstCombineKey);
		}
		return result;
	}

	@Override
	public Set<String> sunion(String group, String[] keys) {
		Set<String> set = null;
		if (keys != null && keys.length > 0) {
			String[] combineKeys = combineKeys(group, keys);
			// Same repeated first key as sinter; a∪a∪b equals a∪b, so the repeat does not change
			// the result.
			set = stringRedisTemplate.opsForSet().union(combineKeys[0], Arrays.asList(combineKeys));
		}
		return set;
	}

	@Override
	public Long sunionstore(String group, String dstkey, String[] keys) {
		Long result = null;
		if (keys != null && keys.length > 0) {
			String dstCombineKey = combineKey(group, dstkey);
			String[] combineKeys = combineKeys(group, keys);
			result = stringRedisTemplate.opsForSet().unionAndStore(combineKeys[0], Arrays.asList(combineKeys), dstCombineKey);
		}
		return result;
	}

	@Override
	public Set<String> sdiff(String group, String[] keys) {
		Set<String> set = null;
		if (keys != null && keys.length > 0) {
			String[] combineKeys = combineKeys(group, keys);
			// Here the first key is left out of the others with subList(1, n), since a−a is always
			// empty. Keys {a,b,c} compute a−b−c, and a single key {a} returns all of a.
			set = stringRedisTemplate.opsForSet().difference(combineKeys[0], Arrays.asList(combineKeys).subList(1, combineKeys.length));
		}
		return set;
	}

	@Override
	public Long sdiffstore(String group, String dstkey, String[] keys) {
		Long result = null;
		if (keys != null && keys.length > 0) {
			String dstCombineKey = combineKey(group, dstkey);
			String[] combineKeys = combineKeys(group, keys);
			// Same subList handling as sdiff; the difference replaces whatever was at
			// dstCombineKey, and its size is returned.
			result = stringRedisTemplate.opsForSet().differenceAndStore(combineKeys[0], Arrays.asList(combineKeys).subList(1, combineKeys.length), dstCombineKey);
		}
		return result;
	}

	@Override
	public String srandmember(String group, String key) {
		String combineKey = combineKey(group, key);
		return (String) stringRedisTemplate.opsForSet().randomMember(combineKey);
	}

	@Override
	public List<String> srandmember(String group, String key, int count) {
		String combineKey = combineKey(group, key);
		// randomMembers may return the same member more than once, and gives count entries even
		// when the set holds fewer distinct members.
		return stringRedisTemplate.opsForSet().randomMembers(combineKey, count);
	}

	@Override
	public Double zincrby(String group, String key, double score, String member) {
		String combineKey = combineKey(group, key);
		// The template takes the member before the score. It returns the new score and creates the
		// member with score as its value if it was absent.
		return stringRedisTemplate.opsForZSet().incrementScore(combineKey, member, score);
	}

	@Override
	public Long zrank(String group, String key, String member) {
		String combineKey = combineKey(group, key);
		// 0-based rank in ascending score order; null when the member or the key is missing.
		return stringRedisTemplate.opsForZSet().rank(combineKey, member);
	}

	@Override
	public Long zrevrank(String group, String key, String member) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForZSet().reverseRank(combineKey, member);
	}

	@Override
	public Long zlexcount(String group, String key, String min, String max) {
		String combineKey = combineKey(group, key);
		// Calls the same customZSetOps().count as the String overload of zcount, passing min and
		// max unchanged.
		return stringRedisTemplate.customZSetOps().count(combineKey, min, max);
	}

	@Override
	public Long zunionstore(String group, String dstkey, String[] sets) {
		Long result = null;
		// Unlike sunionstore, the first key is removed from the others with subList. With sorted
		// sets a repeated key adds its scores twice, so for a={x:1} and keys {a}, x is stored as 1
		// rather than 2.
		if (sets != null && sets.length > 0) {
			String dstCombineKey = combineKey(group, dstkey);
			String[] combineKeys = combineKeys(group, sets);
			result = stringRedisTemplate.opsForZSet().unionAndStore(combineKeys[0], Arrays.asList(combineKeys).subList(1, combineKeys.length), dstCombineKey);
		}
		return result;
	}

	@Override
	public Long zremrangeByRank(String group, String key, long start, long end) {
		String combineKey = combineKey(group, key);
		// Removes by 0-based inclusive rank; start 0 and end -1 empty the set.
		return stringRedisTemplate.opsForZSet().removeRange(combineKey, start, end);
	}

	@Override
	public Long zinterstore(String group, String dstkey, String[] sets) {
		Long result = null;
		if (sets != null && sets.length > 0) {
			String dstCombineKey = combineKey(group, dstkey);
			String[] combineKeys = combineKeys(group, sets);
			// Same first-key handling as zunionstore; only members present in every set are
			// stored, with their scores added.
			result = stringRedisTemplate.opsForZSet().intersectAndStore(combineKeys[0], Arrays.asList(combineKeys).subList(1, combineKeys.length), dstCombineKey);
		}
		return result;
	}

	@Override
	public Set<String> zrangeByScore(String group, String key, double min, double max) {
		String combineKey = combineKey(group, key);
		// Inclusive numeric bounds; results come back in ascending score order.
		return stringRedisTemplate.opsForZSet().rangeByScore(combineKey, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String group, String key, String min, String max) {
		String combineKey = combineKey(group, key);
		// String bounds are handed unchanged to customZSetOps instead of being parsed as doubles
		// here.
		return stringRedisTemplate.customZSetOps().zrangeByScore(combineKey, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String group, String key, double min, double max, int offset, int count) {
		String combineKey = combineKey(group, key);
		// offset and count page the matches: offset 10 and count 5 return the 11th to 15th members
		// in score order.
		return stringRedisTemplate.opsForZSet().rangeByScore(combineKey, min, max, offset, count);
	}

	@Override
	public Set<String> zrangeByScore(String group, String key, String min, String max, int offset, int count) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.customZSetOps().zrangeByScore(combineKey, min, max, offset, count);
	}

	@Override
	public Map<Long, String> zrangeByScoreWithScores(String group, String key, double min, double max) {
		String combineKey = combineKey(group, key);
		Set<ZSetOperations.TypedTuple<String>> set = stringRedisTemplate.opsForZSet().rangeByScoreWithScores(combineKey, min, max);
		// Scores become the map keys; getLongStringMap describes the truncation that applies.
		return getLongStringMap(set);
	}

	/**
	 * Turns scored tuples into a score-to-member map, keeping the set's order in a LinkedHashMap.
	 * Scores are truncated to long and used as keys, so members with the same truncated score
	 * overwrite each other: a at 3.2 and b at 3.9 both map to 3, and only b, the later one,
	 * remains. A null score becomes a null key. Null or empty input gives an empty HashMap.
	 */
	protected Map<Long, String> getLongStringMap(Set<ZSetOperations.TypedTuple<String>> set) {
		if (!CollectionUtils.isEmpty(set)) {
			Map<Long, String> map = new LinkedHashMap<>(set.size());
			set.stream().forEach(typedTuple -> {
				String s = map.put(typedTuple.getScore() == null ? null : typedTuple.getScore().longValue(), typedTuple.getValue());
			});
			return map;
		}
		return new HashMap<>(0);
	}

	@Override
	public Map<Long, String> zrangeByScoreWithScores(String group, String key, String min, String max) {
		String combineKey = combineKey(group, key);
		// String-bound variant of the previous method; the bounds go unchanged to customZSetOps.
		Set<ZSetOperations.TypedTuple<String>> set = stringRedisTemplate.customZSetOps().rangeByScoreWithScores(combineKey, min, max);
		return getLongStringMap(set);
	}

	@Override
	public Map<Long, String> zrangeByScoreWithScores(String group, String key, double min, double max, int offset, int count) {
		String combineKey = combineKey(group, key);
		Set<ZSetOperations.TypedTuple<String>> set = stringRedisTemplate.opsForZSet().rangeByScoreWithScores(combineKey, min, max, offset, count);
		return getLongStringMap(set);
	}

	@Override
	public Map<Long, String> zrangeByScoreWithScores(String group, String key, String min, String max, int offset, int count) {
		String combineKey = combineKey(group, key);
		Set<ZSetOperations.TypedTuple<String>> set = stringRedisTemplate.customZSetOps().rangeByScoreWithScores(combineKey, min, max, offset, count);
		return getLongStringMap(set);
	}

	@Override
	public Long zremrangeByScore(String group, String key, double start, double end) {
		String combineKey = combineKey(group, key);
		// Removes members whose score lies within the inclusive numeric range and returns how many
		// were removed.
		return stringRedisTemplate.opsForZSet().removeRangeByScore(combineKey, start, end);
	}

	@Override
	public Long zremrangeByScore(String group, String key, String start, String end) {
		String combineKey = combineKey(group, key);
		// String-bound removal through customZSetOps; the bounds are not parsed here.
		return stringRedisTemplate.customZSetOps().removeRangeByScore(combineKey, start, end);
	}

	@Override
	public Set<String> zrangeByLex(String group, String key, String min, String max) {
		String combineKey = combineKey(group, key);
		// Builds a half-open range: min is inclusive (gte) and max is exclusive (lt). With min "a"
		// and max "c", members from "a" up to but not including "c" are returned.
		RedisZSetCommands.Range range = new RedisZSetCommands.Range();
		range.gte(min);
		range.lt(max);
		return stringRedisTemplate.opsForZSet().rangeByLex(combineKey, range);
	}

	@Override
	public Set<String> zrangeByLex(String group, String key, String min, String max, int offset, int count) {
		String combineKey = combineKey(group, key);
		RedisZSetCommands.Range range = new RedisZSetCommands.Range();
		range.gte(min);
		range.lt(max);
		// Limit pages the lexical range: offset skips that many matches, and count caps how many
		// are returned.
		RedisZSetCommands.Limit limit = new RedisZSetCommands.Limit();
		limit.offset(offset);
		limit.count(count);
		return stringRedisTemplate.opsForZSet().rangeByLex(combineKey, range, limit);
	}

	@Override
	public Long zremrangeByLex(String group, String key, String min, String max) {
		String combineKey = combineKey(group, key);
		// The bounds go to customZSetOps.removeRange as strings and are not wrapped in the gte/lt
		// Range that zrangeByLex builds.
		return stringRedisTemplate.customZSetOps().removeRange(combineKey, min, max);
	}

	@Override
	public void psubscribe(final IRedisSubProcessor<String> processor, String[] patterns) {
				// For a pattern subscription, the second onMessage argument is the matched
				// pattern. That pattern, not the channel the message arrived on, is decoded and
				// passed to the processor as the channel.
				MessageListener listener = new MessageListener() {
					public void onMessage(Message message, byte[] pattern) {
						// Channel
						String convertedChannel = stringRedisTemplate.getStringSerializer().deserialize(pattern);
						// Message
						String convertedMessage = stringRedisTemplate.getStringSerializer().deserialize(message.getBody());
						processor.process(convertedChannel, convertedMessage);
					}
				};
				// Patterns are used as given, without combineKey, unlike subscribe, which combines
				// its channel with the group. Each string becomes a PatternTopic; a null patterns
				// array throws in Arrays.stream.
				getListenerContainer().addMessageListener(listener,
						Arrays.stream(patterns).map(PatternTopic::new).collect(Collectors.toList()));
	}

	/**
	 * Serializes each key with the template's string serializer into the byte[][] form that
	 * low-level connection calls take; null input gives an empty array.
	 */
	private byte[][] serializeKeys(String... keys) {
		if (keys == null) {
			return new byte[0][];
		}
		byte[][] ret = new byte[keys.length][];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = stringRedisTemplate.getStringSerializer().serialize(keys[i]);
		}
		return ret;
	}

	/**
	 * 将指定的地理空间位置（经度、纬度、成员）添加到指定的key中
	 * @param group 缓存分组
	 * @param key 存储地理位置的key
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param member 位置的名称
	 * @return 新添加的位置数量
	 */
	@Override
	public Long geoadd(final String group, String key, double longitude, double latitude, String member) {
		String combineKey = combineKey(group, key);
		// Point takes x and then y, so longitude goes first. The reply is 1 for a new member and 0
		// when an existing member's position was only updated.
		Point point = new Point(longitude, latitude);
		return stringRedisTemplate.opsForGeo().add(combineKey, point, member);
	}

	/**
	 * 将指定的地理空间位置（经度、纬度、成员）批量添加到指定的key中
	 * @param group 缓存分组
	 * @param key 存储地理位置的key
	 * @param memberCoordinateMap key:成员名称 value: 经纬度
	 * @return 新添加的位置数量，memberCoordinateMap为空时返回null
	 */
	@Override
	public Long geoadd(final String group, String key, Map<String, GeoCoordinate> memberCoordinateMap) {
		Long result = null;
		String combineKey = combineKey(group, key);

		if(!CollectionUtils.isEmpty(memberCoordinateMap)) {
			// Entries with null coordinates are dropped by geoCoordinateToPointMap, so the reply
			// counts new members among the remaining entries only.
			Map<String, Point> map = geoCoordinateToPointMap(memberCoordinateMap);
			result = stringRedisTemplate.opsForGeo().add(combineKey, map);
		}
		return result;
	}

	protected Map<String, Point> geoCoordinateToPointMap(Map<String, GeoCoordinate> memberCoordinateMap) {
		Map<String, Point> map = new HashMap<>(memberCoordinateMap.size());
		// Null-valued entries are filtered out; each remaining coordinate becomes a Point with
		// longitude as x and latitude as y.
		memberCoordinateMap.entrySet().stream().filter(m -> m.getValue() != null).forEach(m -> {
			Point point = new Point(m.getValue().getLongitude(), m.getValue().getLatitude());
			map.put(m.getKey(), point);
		});
		return map;
	}

	/**
	 * 获取key集合中member1和member2的距离，默认的单位是米
	 * @param group
	 * @param key
	 * @param member1
	 * @param member2
	 * @return
	 */
	@Override
	public Double geodist(final String group, String key, String member1, String member2) {
		String combineKey = combineKey(group, key);
		Distance distance = stringRedisTemplate.opsForGeo().distance(combineKey, member1, member2);
		// A null reply, for example when either member is missing, becomes 0, so a missing member
		// cannot be told apart from two members at the same spot.
		return distance==null ? 0 : distance.getValue();
	}

	/**
	 * 获取key集合中member1和member2的距离，可选择单位
	 * @param group
	 * @param key
	 * @param member1
	 * @param member2
	 * @param unit
	 * @return
	 */
	@Override
	public Double geodist(final String group, String key, String member1, String member2, GeoUnit unit) {
		// The unit is translated by getMetrics, so the returned value is in kilometres, metres,
		// miles or feet.
		Metric metrics = getMetrics(unit);
		String combineKey = combineKey(group, key);
		Distance distance = stringRedisTemplate.opsForGeo().distance(combineKey, member1, member2, metrics);
		return distance==null ? 0 : distance.getValue();
	}

	/**
	 * Maps KM, M and MI to the matching Redis units; every other GeoUnit value falls through to
	 * feet. A null unit throws at the first equals.
	 */
	private Metric getMetrics(GeoUnit unit) {
		Metric metrics;
		if (unit.equals(GeoUnit.KM)) {
			metrics = RedisGeoCommands.DistanceUnit.KILOMETERS;
		} else if (unit.equals(GeoUnit.M)) {
			metrics = RedisGeoCommands.DistanceUnit.METERS;
		} else if (unit.equals(GeoUnit.MI)) {
			metrics = RedisGeoCommands.DistanceUnit.MILES;
		} else {
			metrics = RedisGeoCommands.DistanceUnit.FEET;
		}
		return metrics;
	}

	/**
	 * 返回一个或多个位置对象的 geohash 值。这个member必须是GEOADD命令设置的member名称，否则返回null 
	 * @param group
	 * @param key
	 * @param members
	 * @return
	 */
	@Override
	public List<String> geohash(final String group, String key, String[] members) {
		String combineKey = combineKey(group, key);
		// Only the key is combined with the group; members are used as given, and each unknown
		// member yields a null entry.
		return stringRedisTemplate.opsForGeo().hash(combineKey, members);
	}

	/**
	 * 以纬度和经度的形式返回这些成员的位置，返回一个数组，每一个元素表示由相应位置的经度和纬度组成的二维元素构成，成员名称必须是GEOADD命令设置的
	 * @param group
	 * @param key
	 * @param members
	 * @return
	 */
	@Override
	public List<GeoCoordinate> geopos(final String group, String key, String[] members) {
		String combineKey = combineKey(group, key);
		List<Point> list = stringRedisTemplate.opsForGeo().position(combineKey, members);
		if(!CollectionUtils.isEmpty(list)){
			// Missing members come back as null points and stay null at the same position. collect
			// keeps encounter order even on a parallel stream, so the output lines up with the
			// members array.
			return list.parallelStream().map(point -> point == null ? null :
					new GeoCoordinate(point.getX(), point.getY())).collect(Collectors.toList());
		}
		return new ArrayList<>(0);
	}

	@Override
	public List<GeoRadiusResponse> georadius(final String group, String key, double longitude, double latitude, double radius, GeoUnit unit) {
		String combineKey = combineKey(group, key);
		Point point = new Point(longitude, latitude);
		Metric metrics = getMetrics(unit);
		// The radius carries the unit from getMetrics, so radius 2 with KM searches 2 kilometres
		// around the point.
		Distance distance = new Distance(radius, metrics);
		Circle circle = new Circle(point, distance);
		GeoResults<RedisGeoCommands.GeoLocation<String>> results =stringRedisTemplate.opsForGeo().radius(combineKey, circle);
		return getGeoRadiusResponses(results);
	}

	/**
	 * Turns each geo result into a GeoRadiusResponse holding the member name, the coordinate when
	 * a point is present (null otherwise) and the distance value. collect keeps the reply order on
	 * the parallel stream. A null result or empty content gives an empty list.
	 */
	private List<GeoRadiusResponse> getGeoRadiusResponses(GeoResults<RedisGeoCommands.GeoLocation<String>> results) {
		if(results!=null && !CollectionUtils.isEmpty(results.getContent())){
			List<GeoResult<RedisGeoCommands.GeoLocation<String>>> list = results.getContent();
			return list.parallelStream().map(geoResult -> {
				Point p = geoResult.getContent().getPoint();
				GeoCoordinate geoCoordinate = null;
				if (p != null) {
					geoCoordinate = new GeoCoordinate(p.getX(), p.getY());
				}
				GeoRadiusResponse radiusResponse = new GeoRadiusResponse(geoResult.getContent().getName());
				radiusResponse.setCoordinate(geoCoordinate);
				radiusResponse.setDistance(geoResult.getDistance().getValue());
				return radiusResponse;
			}).collect(Collectors.toList());
		}
		return new ArrayList<>(0);
	}

	@Override
	public List<GeoRadiusResponse> georadius(String group, String key, double longitude, double latitude, double radius,
											 GeoUnit unit, GeoRadiusParam geoRadiusParam) {
		String combineKey = combineKey(group, key);
		Point point = new Point(longitude, latitude);
		Metric metrics = getMetrics(unit);
		Distance distance = new Distance(radius, metrics);
		Circle circle = new Circle(point, distance);
		// The caller's GeoRadiusParam is turned into Spring's GeoRadiusCommandArgs by
		// GeoRadiusParamToCommand before the query runs.
		RedisGeoCommands.GeoRadiusCommandArgs geoRadiusCommandArgs = GeoRadiusParamToCommand.geoRadiusCommandArgs(geoRadiusParam);
		GeoResults<RedisGeoCommands.GeoLocation<String>> results =stringRedisTemplate.opsForGeo().radius(combineKey, circle, geoRadiusCommandArgs);
		return getGeoRadiusResponses(results);
	}

	@Override
	public List<GeoRadiusResponse> georadiusByMember(final String group, String key, String member, double radius, GeoUnit unit) {
		String combineKey = combineKey(group, key);
		Metric metrics = getMetrics(unit);
		Distance distance = new Distance(radius, metrics);
		// Centres the circle on the stored position of an existing member instead of explicit
		// coordinates.
		GeoResults<RedisGeoCommands.GeoLocation<String>> results =stringRedisTemplate.opsForGeo().radius(combineKey, member, distance);
		return getGeoRadiusResponses(results);
	}

	/**
	 * 设置group,key对应缓存在指定时间unixTime过期
	 * @param group 缓存分组，将group和key结合起来作为存储的key
	 * @param key
	 * @param unixTime 时间戳（毫秒）
	 * @return 1：设置成功，
	 * 			0：key不存在或设置失败
	 */
	@Override
	public Long expireAt(final String group, String key, long unixTime) {
		String combineKey = combineKey(group, key);
		// Date reads the value as milliseconds since the epoch; a value in seconds would point to
		// a moment shortly after the epoch, already past, so the key would expire at once.
		Date date = new Date(unixTime);
		Boolean result = stringRedisTemplate.expireAt(combineKey, date);
		return result != null && result ? 1L : 0L;
	}

	/**
	 * 对存放的数据进行排序（或者从外部key中拿到数据排序这里没有实现）
	 * @param group
	 * @param key
	 * @return
	 */
	@Override
	public List<String> sort(final String group, String key) {
		String combineKey = combineKey(group, key);
		// No ALPHA, BY or LIMIT is set, so Redis sorts the elements numerically in ascending order
		// and replies with an error if one is not a number.
		SortQuery<String> sortQuery = SortQueryBuilder.sort(combineKey).build();
		return stringRedisTemplate.sort(sortQuery);
	}

	/**
	 * 对存放的数据进行排序后将数据存放的新的key对应的list，返回元素的个数
	 * @param group
	 * @param key
	 * @param dstkey
	 * @return
	 */
	@Override
	public Long sortWithStoreKey(final String group, String key, String dstkey) {
		String combineKey = combineKey(group, key);
		String dstCombineKey = combineKey(group, dstkey);
		SortQuery<String> sortQuery = SortQueryBuilder.sort(combineKey).build();
		// STORE variant: the sorted result replaces whatever was at dstkey, and the returned count
		// is the number of elements stored.
		return stringRedisTemplate.sort(sortQuery, dstCombineKey);
	}

	@Override
	public boolean setCache(String group, String key, Object value, int seconds) {
		String combineKey = combineKey(group, key);
		// With 0 seconds the value is written with no expiry, and a plain SET also drops any TTL
		// the key had; any other value sets the TTL in seconds together with the value. The method
		// always returns true, and failures come out of the template as exceptions.
		if (seconds == 0) {
			stringRedisTemplate.opsForValue().set(combineKey, JacksonUtil.toJson(value));
		} else {
			stringRedisTemplate.opsForValue().set(combineKey, JacksonUtil.toJson(value), seconds, TimeUnit.SECONDS);
		}
		return true;
	}

	/**
	 * 保存永久的缓存，已存在的缓存将会设置为永久的缓存
	 * @param group
	 * @param key
	 * @param value
	 * @return
	 */
	@Override
	public boolean setPersistCache(String group, String key, Object value) {
		String combineKey = combineKey(group, key);
		// PERSIST runs first, then the JSON value is written with a plain SET, as in setCache with
		// 0 seconds.
		stringRedisTemplate.persist(combineKey);
		stringRedisTemplate.opsForValue().set(combineKey, JacksonUtil.toJson(value));
		return true;
	}

	@Override
	public <T> T getCache(String group, String key, Class<T> clz) {
		String combineKey = combineKey(group, key);
		String json = (String) stringRedisTemplate.opsForValue().get(combineKey);
		// The raw string is read and the inherited jsonToObj decodes it into clz; the cast to T is
		// unchecked.
		return (T) jsonToObj(json, clz);
	}

	@Override
	public <T> T getCache(String group, String key, TypeReference<T> clz) {
		String combineKey = combineKey(group, key);
		String json = (String) stringRedisTemplate.opsForValue().get(combineKey);
		// Same read as above, but decoded through stringToObject with a TypeReference for generic
		// targets.
		return (T) stringToObject(json, clz);
	}

	@Override
	public boolean delCache(String group, String key) {
		String combineKey = combineKey(group, key);
		// A null reply counts as not deleted.
		Boolean result = stringRedisTemplate.delete(combineKey);
		return result==null ? false : result;
	}

	/**
	 * TODO 虽然此处删除用的keys，key可能非常多，需要注意key的设计，避免存储过多的key，导致redis负担
	 * @param group 命名空间
	 * @param pattern key的表达式
	 * @return 删除的多个key
	 */
	@Override
	public Set<String> delCacheByPattern(String group, String pattern) {
		// The pattern is combined with the group like a key. KEYS walks the whole keyspace in one
		// blocking command. The matched set is returned whether or not all of its keys still
		// existed at DEL time.
		String combineKey = combineKey(group, pattern);
		Set<String> keys = stringRedisTemplate.keys(combineKey);
		if(!CollectionUtils.isEmpty(keys)) {
			stringRedisTemplate.delete(keys);
		}
		return  keys;
	}

	@Override
	public boolean delCache(String group, List<String> keys) {
		// A null or empty list returns false without a call.
		if(CollectionUtils.isEmpty(keys)){
			return false;
		}
		List<String> combineKeys = combineKeys(group, keys);
		Long result = stringRedisTemplate.delete(combineKeys);
		// True only when DEL removed exactly as many keys as were given. If two of three keys did
		// not exist, the result is 1 and the method returns false; a duplicate name in the list
		// also makes the counts differ.
		return result != null && result == keys.size();
	}

	@Override
	public List<String> delCacheAndReturnKeys(String group, List<String> keys) {
		if(CollectionUtils.isEmpty(keys)){
			return new ArrayList<>(0);
		}
		// The template's key serializer turns each combined key into the bytes the
		// connection-level del needs.
		RedisSerializer keyS = stringRedisTemplate.getKeySerializer();
		List<String> deletedKeys = new ArrayList<>(keys.size());
		// One DEL per key is sent inside a pipeline, so all of them travel in a single round trip
		// while each key gets its own reply. The callback must return null, because the pipeline
		// supplies the results.
		List<Object> results = stringRedisTemplate.executePipelined((RedisCallback) connection -> {
			for (String key : keys) {
				String combineKey = combineKey(group, key);
				// 此时会把实际的key进行序列化
				byte[] rawKey = keyS.serialize(combineKey);
				connection.del(new byte[][]{rawKey});
			}
			return null;
		} );
		// Replies line up with keys by position, and a reply of 1 means that key was removed: keys
		// [a,b,c] with only b present give [0,1,0] and return [b].
		for (int i = 0; i < results.size(); i++) {
			if (Long.valueOf(1L).equals(results.get(i))) {
				deletedKeys.add(keys.get(i));
			}
		}
		return deletedKeys;
	}

	@Override
	public Long incrByWithException(String group, String key, long increment, long seconds) {
		// INCRBY, then a separate EXPIRE when seconds is non-zero, so the TTL is reset on every
		// call. A failure in either step is logged and rethrown as a RuntimeException with the
		// original as its cause. The message shows the caller's key, not the combined key.
		String combineKey = combineKey(group, key);
		try {
			Long incr = stringRedisTemplate.opsForValue().increment(combineKey, increment);
			if (seconds != 0) {
				expire(group, key, seconds);
			}
			return incr;
		} catch (Exception e) {
			logger.error("incr缓存出错: key={}", key, e);
			throw new RuntimeException("incr缓存出错: key=" + key, e);
		}
	}

	@Override
	public Double incrByWithException(String group, String key, double increment, long seconds) {
		// Floating-point variant with INCRBYFLOAT; expiry and error handling are the same as in
		// the long version.
		String combineKey = combineKey(group, key);
		try {
			Double incr = stringRedisTemplate.opsForValue().increment(combineKey, increment);
			if (seconds != 0) {
				expire(group, key, seconds);
			}
			return incr;
		} catch (Exception e) {
			logger.error("incr缓存出错: key={}", key, e);
			throw new RuntimeException("incr缓存出错: key=" + key, e);
		}
	}

	@Override
	public <T> void lpush(String group, String key, List<T> value, int seconds) {
		// Replaces the list instead of appending to it: the old key is deleted and the new values
		// are pushed, with LPUSH reversing them, so [a,b,c] reads back as c,b,a. Delete and push
		// are separate commands. A null or empty value leaves the existing list untouched.
		String combineKey = combineKey(group, key);
		if(!CollectionUtils.isEmpty(value)) {
			// 先删除
			stringRedisTemplate.delete(combineKey);
			String[] obj = listToArray(value);
			stringRedisTemplate.opsForList().leftPushAll(combineKey, obj);
			if (seconds != 0) {
				expire(group, key, seconds);
			}
		}
	}


	@Override
	public <T> void rpush(String group, String key, List<T> value, int seconds) {
		// Same replace semantics as lpush, but order is kept: [a,b,c] reads back as a,b,c.
		String combineKey = combineKey(group, key);
		if(!CollectionUtils.isEmpty(value)) {
			// 先删除
			stringRedisTemplate.delete(combineKey);
			String[] obj = listToArray(value);
			stringRedisTemplate.opsForList().rightPushAll(combineKey, obj);
			if (seconds != 0) {
				expire(group, key, seconds);
			}
		}
	}

	@Override
	public <T> List<T> mget(String group, String[] keys, Class<T> clazz) {
		String[] combineKeys = combineKeys(group, keys);
		// multiGet answers in key order, with null for missing keys; the inherited stringToObjects
		// then converts the strings into clazz.
		List<String> values = stringRedisTemplate.opsForValue().multiGet(Arrays.asList(combineKeys));
		return stringToObjects(values, clazz);
	}

	@Override
	public <T> List<T> mget(String group, String[] keys, TypeReference<T> clazz) {
		String[] combineKeys = combineKeys(group, keys);
		List<String> values = stringRedisTemplate.opsForValue().multiGet(Arrays.asList(combineKeys));
		return stringToObjects(values, clazz);
	}

	@Override
	public <T> List<T> getList(String group, String key, Integer from, Integer to, Class<T> clazz) {
		String combineKey = combineKey(group, key);
		// from and to are unboxed, so null bounds throw; both are inclusive indexes, and 0 to -1
		// returns the whole list.
		List<String> list = stringRedisTemplate.opsForList().range(combineKey, from.intValue(), to.intValue());
		return stringToObjects(list, clazz);
	}

	@Override
	public <T> void hset(String group, String key, String field, T value, int seconds) {
		String combineKey = combineKey(group, key);
		// The field value is stored as JSON. A non-zero seconds resets the TTL of the whole hash,
		// not just this field, because Redis keeps expiry per key.
		stringRedisTemplate.opsForHash().put(combineKey, field, JacksonUtil.toJson(value));
		if (seconds != 0) {
			expire(group, key, seconds);
		}
	}

	@Override
	public <T> T hget(String group, String key, String field, Class<T> clz) {
		T value = null;
		String combineKey = combineKey(group, key);
		// A missing field gives null; otherwise the stored text is parsed into clz with
		// JacksonUtil.readValue.
		Object json = stringRedisTemplate.opsForHash().get(combineKey, field);
		if (json != null) {
			value = (T) JacksonUtil.readValue(json.toString(), clz);
		}
		return value;
	}

	@Override
	public <T> List<T> hget(String group, String key, String field, TypeReference<List<T>> typeReference) {
		List<T> value = null;
		String combineKey = combineKey(group, key);
		// Same lookup as above, but parsed into a list through the TypeReference.
		Object json = stringRedisTemplate.opsForHash().get(combineKey, field);
		if (json != null) {
			value = JacksonUtil.readValue(json.toString(), typeReference);
		}
		return value;
	}

	@Override
	public <K, V> Map<K, V> hgetMap(String group, String key, String field, TypeReference<Map<K, V>> typeReference) {
		Map<K, V> value = null;
		String combineKey = combineKey(group, key);
		// Same lookup again, parsed into a map through the TypeReference.
		Object json = stringRedisTemplate.opsForHash().get(combineKey, field);
		if (json != null) {
			value = JacksonUtil.readValue(json.toString(), typeReference);
		}
		return value;
	}

	@Override
	public boolean hdel(String group, String key, String[] field) {
		String combineKey = combineKey(group, key);
		// The cast to Object[] spreads the fields into the varargs instead of passing the array as
		// one element. The Long reply is unboxed for the comparison, and the result is true when
		// at least one field was removed.
		Long result = stringRedisTemplate.opsForHash().delete(combineKey, (Object[]) field);
		return result > 0;
	}

	@Override
	public Long hincrByWithException(String group, String key, String field, Long value) {
		String combineKey = combineKey(group, key);
		try {
			// HINCRBY with no expiry handling, unlike incrByWithException. A field holding
			// non-integer text makes Redis reply with an error, which is logged and rethrown.
			Long incr = stringRedisTemplate.opsForHash().increment(combineKey, field, value);
			return incr;
		} catch (Exception e) {
			logger.error("hincr缓存出错: key={}", key, e);
			throw new RuntimeException("hincr缓存出错: key=" + key, e);
		}
	}

	@Override
	public Double hincrByWithException(String group, String key, String field, Double value) {
		String combineKey = combineKey(group, key);
		try {
			// HINCRBYFLOAT variant with the same error handling.
			Double incr = stringRedisTemplate.opsForHash().increment(combineKey, field, value);
			return incr;
		} catch (Exception e) {
			logger.error("hincr缓存出错: key={}", key, e);
			throw new RuntimeException("hincr缓存出错: key=" + key, e);
		}
	}

	@Override
	public boolean expire(String group, String key, int seconds) {
		// 0 is refused with a warning and false, because EXPIRE with 0 would delete the key at
		// once. The methods in this class that take seconds already skip expire when seconds is 0.
		if (seconds != 0) {
			String combineKey = combineKey(group, key);
			Boolean result = stringRedisTemplate.expire(combineKey, seconds, TimeUnit.SECONDS);
			return result == null ? false : result;
		} else {
			logger.warn("expire不支持过期时间为0，如果需要删除缓存，请显式调用删除缓存的方法！");
		}
		return false;
	}

	@Override
	public boolean expire(String group, String key, long seconds) {
		// Same rule for a long number of seconds; the incrByWithException overloads call this
		// version.
		if (seconds != 0) {
			String combineKey = combineKey(group, key);
			Boolean result = stringRedisTemplate.expire(combineKey, seconds, TimeUnit.SECONDS);
			return result == null ? false : result;
		} else {
			logger.warn("expire不支持过期时间为0，如果需要删除缓存，请显式调用删除缓存的方法！");
		}
		return false;
	}

	/**
	 * 根据匹配表达式，返回所有符合条件的key
	 * 此处用的keys，key可能非常多，需要注意key的设计，避免存储过多的key，导致redis负担
	 *
	 * @param group
	 * @param pattern
	 * @return
	 */
	@Override
	public Set<String> getKeys(String group, String pattern) {
		// The pattern is combined with the group as in delCacheByPattern, and KEYS scans the whole
		// keyspace in one blocking command.
		String combineKey = combineKey(group, pattern);
		return stringRedisTemplate.keys(combineKey);
	}

	@Override
	public Long zadd(String group, String key, Long score, String member, int seconds) {
		String combineKey = combineKey(group, key);
		// The Long score is unboxed and widened to double. The reply is true for a new member and
		// false when only its score changed. The expiry is applied in both cases.
		Boolean result = stringRedisTemplate.opsForZSet().add(combineKey, member, score);
		if (seconds != 0) {
			expire(group, key, seconds);
		}
		return result != null && result ? 1L : 0L;
	}

	@Override
	public Long zadd(String group, String key, Map<String, Long> scoreMembers, int seconds) {
		String combineKey = combineKey(group, key);
		Long result = null;
		// Member names are map keys, so they cannot repeat. Scores pass through double, so longs
		// above 2^53 lose precision: 9007199254740993 becomes 9007199254740992. A null or empty
		// map skips everything and returns null.
		if(!CollectionUtils.isEmpty(scoreMembers)) {
			Set<ZSetOperations.TypedTuple<String>> tuples = new HashSet<>();
			scoreMembers.entrySet().forEach(entry -> {
				tuples.add(new DefaultTypedTuple(entry.getKey(), entry.getValue().doubleValue()));
			});
			result = stringRedisTemplate.opsForZSet().add(combineKey, tuples);
			if (seconds != 0) {
				expire(group, key, seconds);
			}
		}
		return result;
	}

	@Override
	public Set<String> zrange(String group, String key, Long start, Long end) {
		String combineKey = combineKey(group, key);
		// Inclusive, 0-based ranks in ascending score order.
		return stringRedisTemplate.opsForZSet().range(combineKey, start, end);
	}

	@Override
	public Map<Long, String> zrangeWithScores(String group, String key, Long start, Long end) {
		String combineKey = combineKey(group, key);
		// Scores become the map keys, with getLongStringMap's truncation applying.
		Set<ZSetOperations.TypedTuple<String>> set = stringRedisTemplate.opsForZSet().rangeWithScores(combineKey, start, end);
		return getLongStringMap(set);
	}

	@Override
	public Set<String> zrevrange(String group, String key, Long start, Long end) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForZSet().reverseRange(combineKey, start, end);
	}

	/**
	 * 包含开始和结束的下标
	 * @param group
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	@Override
	public Map<Long, String> zrevrangeWithScores(String group, String key, Long start, Long end) {
		String combineKey = combineKey(group, key);
		// Highest score first; the LinkedHashMap keeps that descending order.
		Set<ZSetOperations.TypedTuple<String>> set = stringRedisTemplate.opsForZSet().reverseRangeWithScores(combineKey, start, end);
		return getLongStringMap(set);
	}

	@Override
	public Long zrem(String group, String key, String member) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForZSet().remove(combineKey, member);
	}

	@Override
	public Long zrem(String group, String key, List<String> members) {
		String combineKey = combineKey(group, key);
		// members.toArray() spreads into the varargs; a null list throws.
		return stringRedisTemplate.opsForZSet().remove(combineKey, members.toArray());
	}

	@Override
	public Long zcard(String group, String key) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForZSet().size(combineKey);
	}

	@Override
	public Long zscore(String group, String key, String members) {
		String combineKey = combineKey(group, key);
		// The score is truncated to long, so 2.9 returns 2; a missing member gives null.
		Double result = stringRedisTemplate.opsForZSet().score(combineKey, members);
		return result == null ? null : result.longValue();
	}

	@Override
	public Long zcount(String group, String key, Long min, Long max) {
		String combineKey = combineKey(group, key);
		// The Long bounds are widened to double and are inclusive.
		return stringRedisTemplate.opsForZSet().count(combineKey, min, max);
	}

	@Override
	public Long zcount(String group, String key, String min, String max) {
		String combineKey = combineKey(group, key);
		// Same customZSetOps().count call as zlexcount, with the bounds passed unchanged.
		return stringRedisTemplate.customZSetOps().count(combineKey, min, max);
	}

    /**
     * 遍历redis的zset集合
     *
     * @param group
     * @param key
     * @param cursor 作为match表达式过滤成员
     * @return
     */
	@Override
	public ScanResult<Tuple> zscan(String group, String key, String cursor) {
        String combineKey = combineKey(group, key);
		// The cursor argument is used as the MATCH pattern, not as a scan position.
		ScanOptions scanOptions = ScanOptions.scanOptions().match(cursor).build();
		// Spring's Cursor fetches further batches as hasNext is called, so the loop below collects
		// every matching member, not a single page.
		Cursor<ZSetOperations.TypedTuple<String>> tupleCursor = stringRedisTemplate.opsForZSet().scan(combineKey, scanOptions);
		ScanResult<Tuple> scanResult = new ScanResult<>();
		// The id is read before iteration starts, so it is the cursor's state at that point, not
		// after the full walk.
		scanResult.setCurosr(tupleCursor.getCursorId());
		List<Tuple> tupleList = new ArrayList<>();
		while (tupleCursor.hasNext()){
			ZSetOperations.TypedTuple<String> typedTuple = tupleCursor.next();
			// 值 = value.toString()
			Tuple tuple = new Tuple(typedTuple.getValue()==null? "" : typedTuple.getValue().toString(), typedTuple.getScore());
			tupleList.add(tuple);
		}
		// Closing releases the connection the cursor holds.
		tupleCursor.close();
		scanResult.setResults(tupleList);
		return scanResult;
	}

	@Override
	public Boolean setIfAbsent(String group, String key, String value) {
		String combineKey = combineKey(group, key);
		// SET NX with the raw string; true only when the key was written.
		return stringRedisTemplate.opsForValue().setIfAbsent(combineKey, value);
	}

	@Override
	public Boolean setIfAbsent(String group, String key, String value, int seconds) {
		String combineKey = combineKey(group, key);
		// Value and expiry are set in one command, so the key never exists without its TTL.
		return stringRedisTemplate.opsForValue().setIfAbsent(combineKey, value, seconds, TimeUnit.SECONDS);
	}

	@Override
	public Boolean setIfAbsent(String group, String key, Object value) {
		String combineKey = combineKey(group, key);
		// JSON-encoded variant. A String argument statically typed as String picks the raw
		// overload above instead, so the same text can be stored in two forms.
		return stringRedisTemplate.opsForValue().setIfAbsent(combineKey, JacksonUtil.toJson(value));
	}

	@Override
	public Boolean setIfAbsent(String group, String key, Object value, int seconds) {
		String combineKey = combineKey(group, key);
		return stringRedisTemplate.opsForValue().setIfAbsent(combineKey, JacksonUtil.toJson(value), seconds, TimeUnit.SECONDS);
	}

	/**
	 * 标记一个事务块的开始。 随后的指令将在执行 EXEC 命令时被原子化的执行。
	 */
	@Override
	public void multi() {
		stringRedisTemplate.multi();
	}

	/**
	 * 关闭连接池
	 */
	@Override
	public void shutdown() {
		stringRedisTemplate.closeConnectionPool();
	}

	/**
	 * WATCH 命令可以为 Redis 事务提供 check-and-set （CAS）行为。
	 * 被 WATCH 的 keys 会被监视，并会发觉这些 keys 是否被改动过了。 如果有至少一个被监视的key在 EXEC 执行之前被修改了， 整个事务都会被取消
	 * @param key
	 */
	@Override
	public void watch(String... key) {
		// Keys are passed as given, without combineKey, so callers must supply the full stored
		// key.
		stringRedisTemplate.watch(Arrays.asList(key));
	}

	/**
	 * WATCH 的取消
	 */
	@Override
	public void unwatch() {
		stringRedisTemplate.unwatch();
	}

	@Override
	public Map<String, String> hgetAll(String group, String key) {
		String combineKey = combineKey(group, key);
		Map<Object, Object> map = stringRedisTemplate.opsForHash().entries(combineKey);
		// entries returns the whole hash, and objToStringMap converts its keys and values into
		// strings.
		return objToStringMap(map);
	}

	@Override
	public ScanResult<Entry<String, String>> hscan(String group, String key, String cursor) {
		String combineKey = combineKey(group, key);
		// As in zscan, the cursor argument is the MATCH pattern, and the Cursor pages through the
		// whole hash while the loop runs.
		ScanOptions scanOptions = ScanOptions.scanOptions().match(cursor).build();
		Cursor<Entry<Object, Object>> cursorMap = stringRedisTemplate.opsForHash().scan(combineKey, scanOptions);

		ScanResult<Entry<String, String>> scanResult = new ScanResult<>();
		scanResult.setCurosr(cursorMap.getCursorId());
		List<Entry<String, String>> list = new ArrayList<>();
		while (cursorMap.hasNext()){
			Entry<Object, Object> entry = cursorMap.next();
			// Each entry is wrapped in a view that converts with toString on every getKey or
			// getValue call; setValue does nothing and returns null. A null key or value throws
			// when read.
			Map.Entry<String, String> map = new Entry<String, String>() {
				@Override
				public String getKey() {
					return entry.getKey().toString();
				}

				@Override
				public String getValue() {
					return entry.getValue().toString();
				}

				@Override
				public String setValue(String value) {
					return null;
				}
			};
			list.add(map);
		}
		// Releases the connection the scan cursor holds.
		cursorMap.close();
		scanResult.setResults(list);
		return scanResult;
	}

	/**
	 * 返回list中的顺序和fields的顺序是一致的，没有值的补null
	 * @param group
	 * @param key
	 * @param fields
	 * @return
	 */
	@Override
	public List<String> hmget(String group, String key, String[] fields) {
		String combineKey = combineKey(group, key);
		// Field order is kept in the reply, and objToString converts the Object replies into
		// strings.
		List<Object> values = stringRedisTemplate.opsForHash().multiGet(combineKey, Arrays.asList(fields));
		return objToString(values);
	}

	/**
	 * 根据key和field，获取其对应值的集合
	 *
	 * @param group
	 * @param key
	 * @param fields 多个field
	 * @param clazz  返回对应的obj
	 * @return
	 */
	@Override
	public <T> Map<String, T> hmget(String group, String key, String[] fields, Class<T> clazz) {
		// Reuses the string hmget above, then hands the fields and the values to stringToMap for
		// conversion into clazz.
		List<String> content = hmget(group, key, fields);
		return stringToMap(fields, content, clazz);
	}

	@Override
	public <T> Map<String, List<T>> hmget(String group, String key, String[] fields, TypeReference<List<T>> typeReference) {
		// Same as above, with listToMap decoding each value through the TypeReference.
		List<String> content = hmget(group, key, fields);
		return listToMap(fields, content, typeReference);
	}

	@Override
	public Set<String> hkeys(String group, String key) {
		String combineKey = combineKey(group, key);
		Set<Object> value = stringRedisTemplate.opsForHash().keys(combineKey);
		// Field names come back as Objects and are converted into strings.
		return objToString(value);
	}

	@Override
	public long getToLiveTime(String group, String key) {
		String combineKey = combineKey(group, key);
		// getExpire gives seconds; Redis uses -1 for a key without expiry and -2 for a missing
		// key, and a null reply is reported as 0.
		Long result = stringRedisTemplate.getExpire(combineKey);
		return result == null ? 0L : result.longValue();
	}


	@Override
	public boolean mset(String group, Map<String, String> dataMap) {
		// An empty combined map sends nothing and returns false; otherwise MSET writes all pairs,
		// overwriting existing values.
		Map<String, String> combineDataMap = getCombineDataMap(group, dataMap);
		if (MapUtil.isNotEmpty(combineDataMap)) {
			stringRedisTemplate.opsForValue().multiSet(combineDataMap);
			return true;
		}
		return false;
	}

	@Override
	public boolean hmset(String group, String key, Map<String, String> dataMap) {
		String combineKey = combineKey(group, key);
		// Unlike mset, the map is neither checked for emptiness nor combined with the group: only
		// the hash key gets the group, and the fields are stored as given.
		stringRedisTemplate.opsForHash().putAll(combineKey, dataMap);
		return true;
	}


	/**
	 * 订阅指定主题channel
	 * @param group
	 * @param channel 主题名称
	 * @param processor 结果回调
	 */
	@Override
	public void subscribe(String group, String channel, final IRedisSubProcessor<String> processor) {
		// The channel is combined with the group the same way publish does it, so both meet on one
		// channel name for the same group and channel.
		String combineChannel = combineKey(group, channel);
				MessageListener listener = new MessageListener() {
					// The channel is decoded from the message itself rather than from the pattern
					// argument that psubscribe uses.
					public void onMessage(Message message, byte[] pattern) {
						// Channel
						String convertedChannel = stringRedisTemplate.getStringSerializer().deserialize(message.getChannel());
						// Message
						String convertedMessage = stringRedisTemplate.getStringSerializer().deserialize(message.getBody());
						processor.process(convertedChannel, convertedMessage);
					}
				};
				// Each call adds another listener, so subscribing twice to one channel delivers
				// every message to both processors.
				getListenerContainer().addMessageListener(listener, new ChannelTopic(combineChannel));
	}

	/**
	 * 订阅用的监听容器：保持订阅连接，收到消息时回调
	 */
	private synchronized RedisMessageListenerContainer getListenerContainer() {
		if (listenerContainer == null) {
			RedisMessageListenerContainer container = new RedisMessageListenerContainer();
			container.setConnectionFactory(stringRedisTemplate.getConnectionFactory());
			container.afterPropertiesSet();
			container.start();
			listenerContainer = container;
		}
		return listenerContainer;
	}


	/**
	 * 监听0号库的key过期事件
	 * @param processor
	 */
	@Override
	public void subscribeKeyExpiredEvent(IRedisSubProcessor<String> processor){
		// Puts database index 0 into the keyevent channel name for expirations. Redis publishes on
		// it only when keyspace notifications for expired events are enabled on the server, and
		// each message body is the name of the expired key.
		String channel = String.format("__keyevent@%d__:expired", 0);// Redis 0号库key过期
		// The group passed here is null, so the channel name goes to combineKey with a null group.
		subscribe(null, channel, processor);
	}

	/**
	 *  往指定主题发布消息
	 * @param group
	 * @param channel 主题名称
	 * @param message 发布的消息内容
	 */
	@Override
	public void publish(String group, String channel, String message) {
		String combineChannel = combineKey(group, channel);
		// convertAndSend serializes the message and publishes it; the count of receivers it gets
		// back is discarded.
		stringRedisTemplate.convertAndSend(combineChannel, message);
	}

	@Override
	public void publish(String channel, String message) {
		// Uses the default group field set by init or setGroup.
		publish(group, channel, message);
	}

	/**
	 * 添加指定元素到 HyperLogLog 中
	 *
	 * @param group
	 * @param key
	 * @param elements 元素
	 * @return 至少有个元素被添加时返回true，否则返回false
	 */
	@Override
	public boolean pfadd(String group, String key, String[] elements) {
		String combineKey = combineKey(group, key);
		// PFADD replies 1 when the internal registers changed, so re-adding elements already
		// counted gives false. The Long reply is unboxed into long.
		long result = stringRedisTemplate.opsForHyperLogLog().add(combineKey, elements);
		return result > 0;
	}

	/**
	 * 返回给定 HyperLogLog 的基数估算值
	 *
	 * @param group
	 * @param key
	 * @return 给定 HyperLogLog 包含的唯一元素的近似数量。
	 */
	@Override
	public long pfcount(String group, String key) {
		String combineKey = combineKey(group, key);
		// The count is an estimate with a small standard error, not an exact number.
		return stringRedisTemplate.opsForHyperLogLog().size(combineKey);
	}

	@Override
	public long pfcount(String group, String[] keys) {
		String[] combineKeys = combineKeys(group, keys);
		// With several keys, Redis counts the union of all of them without changing any of them.
		return stringRedisTemplate.opsForHyperLogLog().size(combineKeys);
	}

	/**
	 * 将多个 HyperLogLog 合并为一个 HyperLogLog
	 *
	 * @param group
	 * @param destKey    合并后的键名称
	 * @param sourceKeys 源key
	 * @return
	 */
	@Override
	public boolean pfmerge(String group, String destKey, String[] sourceKeys) {
		String combineDestKey = combineKey(group, destKey);
		String[] combineSourceKeys = combineKeys(group, sourceKeys);
		// The template returns the estimated size of the merged result, so true means the
		// destination is non-empty, not simply that the merge ran.
		long result = stringRedisTemplate.opsForHyperLogLog().union(combineDestKey, combineSourceKeys);
		return result > 0;
	}


	/**
	 * 用于执行 Lua 脚本的命令
	 * @param script 脚本内容
	 * @param resultType 返回类型
	 * @param keys 脚本中的 KEYS 参数
	 * @param args 脚本中的 ARGV 参数
	 * @return
	 */
	@Override
	public <T> T eval(String script, Class<T> resultType, List<String> keys, Object[] args){
		// The group-less combineKeys overload prepares the KEYS list. Spring runs the script by
		// its SHA1 and falls back to sending the full text when Redis does not hold it yet.
		List<String> combineSourceKeys = combineKeys(keys);
		return stringRedisTemplate.execute(RedisScript.of(script, resultType), combineSourceKeys, args);
	}

	/**
	 * 限流方法
	 * @param key 要限流的key
	 * @param maxCount 最大次数
	 * @param period 限制时间：秒
	 * @return true - 限流通过、false - 限流不通过
	 */
	@Override
	public boolean periodLimiting(String key, int maxCount, int period) {
		// Sliding-window limiter keyed by the default group and key. The trim, count and add run
		// inside one Lua script, so they cannot interleave with another client's calls.
		String combineKey = combineKey(group, key);
		// Timestamps come from this JVM's clock and are stored as scores.
		long nowTs = System.currentTimeMillis();
		// ARGV[1] is the window start: entries scored at or before it are removed. If fewer than
		// maxCount remain, a new entry scored by now is added and the key's TTL is set to period
		// seconds. Refused calls record nothing.
		String script = "redis.call('ZREMRANGEBYSCORE', KEYS[1], 0, ARGV[1]) "
				+ "if redis.call('ZCARD', KEYS[1]) < tonumber(ARGV[2]) then "
				+ "redis.call('ZADD', KEYS[1], ARGV[3], ARGV[4]) "
				+ "redis.call('EXPIRE', KEYS[1], ARGV[5]) "
				+ "return 1 end return 0";
		// period * 1000 is int arithmetic and overflows for periods above 2147483 seconds. The
		// random UUID member keeps two calls in the same millisecond as separate entries.
		Long passed = stringRedisTemplate.execute(RedisScript.of(script, Long.class), Arrays.asList(combineKey),
				String.valueOf(nowTs - period * 1000), String.valueOf(maxCount), String.valueOf(nowTs),
				UUID.randomUUID().toString(), String.valueOf(period));
		// With maxCount 3 and period 10, calls at 0s, 1s and 2s pass and a call at 5s is refused.
		// A call at 10.5s passes, because the window start of 0.5s trims the 0s entry, leaving
		// two.
		return passed != null && passed == 1L;
	}
}
