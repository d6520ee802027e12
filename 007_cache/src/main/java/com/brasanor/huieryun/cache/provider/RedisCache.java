package com.brasanor.huieryun.cache.provider;

import com.brasanor.huieryun.cache.api.AbstractCacheService;
import com.brasanor.huieryun.cache.api.IRedisCacheService;
import com.brasanor.huieryun.cache.api.IRedisSubProcessor;
import com.brasanor.huieryun.cache.api.constants.WorkModel;
import com.brasanor.huieryun.cache.redis.conver.ListenerConver;
import com.brasanor.huieryun.cache.vo.CacheRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.GeoUnit;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.commands.JedisCommands;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.util.Hashing;
import redis.clients.jedis.util.Sharded;

public class RedisCache extends AbstractCacheService implements IRedisCacheService {

	private static final Logger logger = LoggerFactory.getLogger(RedisCache.class);
	
	/**
	 * Per-thread single-node connection kept open between calls. zscan, watch and multi all read
	 * and fill this slot, so a thread's scan pages and its transaction run on one connection.
	 * Because the field is static, every RedisCache instance in the JVM shares the slot. It is
	 * emptied only when zscan reaches cursor 0 or fails, or when shutdown() is called.
	 */
	private static ThreadLocal<Jedis> threadLocal = new ThreadLocal<Jedis>();
	/**
	 * Sharded counterpart of threadLocal. Only zscan uses it, to keep a ShardedJedis borrowed
	 * across cursor pages; shutdown() does not clear it.
	 */
	private static ThreadLocal<ShardedJedis> shardedThreadLocal = new ThreadLocal<ShardedJedis>();
	
	/**
	 * Set only in SINGLE mode. Every operation checks this pool first, so when it exists the
	 * sharded and cluster clients are never consulted.
	 */
	private JedisPool jedisPool;
	/**
	 * Set only in SHARDING mode; it is checked second in each dispatch chain.
	 */
	private ShardedJedisPool shardedJedisPool;
	/**
	 * Set only in CLUSTER mode and checked last in each dispatch chain. It is used directly rather
	 * than borrowed, because the cluster client keeps its own per-node pools, so it is never
	 * passed to shutdown.
	 */
	private JedisCluster jedisCluster;
	/**
	 * Database number from the registry. It is passed to the single-node pool, appended to each
	 * shard URI when above 0, and used to build the expired-event group name; it is not given to
	 * the cluster client.
	 */
	private int dbIndex;
	/** 主机与端口之间的分隔符 **/
	public static final String COLON_NAME = ":";

	/**
	 * Builds the client that matches the configured work model and hands it one shared pool
	 * config. Addresses are expected in host:port form. An empty app secret is passed as a null
	 * password rather than an empty one. Connect and read timeouts are 3000 ms, and the cluster
	 * client gets a single attempt per command. The work model is compared case-insensitively
	 * against SINGLE, CLUSTER and SHARDING; anything else, including null, raises
	 * BusinessRuntimeException.
	 */
	@Override
	public void init(String group, CacheRegistryVo cacheRegistryVo) {
		if(logger.isDebugEnabled())
			logger.debug("group:{}, redis 配置: workModel={}, addresses={}", group, cacheRegistryVo.getWorkModel(),
					StringUtils.join(cacheRegistryVo.getAddresses(), ","));
		super.init(group, cacheRegistryVo);
		// Only a null array is rejected here. An empty array passes the check and, in SINGLE mode,
		// fails below when element 0 is read.
		checkAddress(cacheRegistryVo.getAddresses());
		this.dbIndex = cacheRegistryVo.getDbIndex();
		
		// The same config object goes to whichever client is built below, so the limits apply per
		// pool: to the one single pool, to the sharded pool, or to each node pool in cluster mode.
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		this.setConfig(poolConfig);
		
		if (WorkModel.SINGLE.getName().equalsIgnoreCase(cacheRegistryVo.getWorkModel())){
			// SINGLE mode reads only the first address; further entries are ignored. For example
			// "node1:7000" splits into host "node1" and port 7000. An entry with no colon throws
			// ArrayIndexOutOfBoundsException at index 1, and a non-numeric port throws
			// NumberFormatException.
			String address = cacheRegistryVo.getAddresses()[0];
			String host = address.split(COLON_NAME)[0];
			String port = address.split(COLON_NAME)[1];
			jedisPool = new JedisPool(poolConfig, host, Integer.parseInt(port), 3000,
					StringUtils.isEmpty(cacheRegistryVo.getAppSecret()) ? null : cacheRegistryVo.getAppSecret(),
							dbIndex, cacheRegistryVo.isSsl());
		}else if (WorkModel.CLUSTER.getName().equalsIgnoreCase(cacheRegistryVo.getWorkModel())){
			// 集群模式
			jedisCluster = new JedisCluster(getHostAndPortSet(cacheRegistryVo), 3000, 3000, 1,
					StringUtils.isEmpty(cacheRegistryVo.getAppSecret()) ? null : cacheRegistryVo.getAppSecret(), poolConfig);
		}else if (WorkModel.SHARDING.getName().equalsIgnoreCase(cacheRegistryVo.getWorkModel())){
			// 分片模式
			shardedJedisPool = new ShardedJedisPool(poolConfig, getShardInfoList(cacheRegistryVo), Hashing.MURMUR_HASH,
					Sharded.DEFAULT_KEY_TAG_PATTERN);
		}else {
			// A null work model also ends here, because equalsIgnoreCase(null) is false. No client
			// is created in this case.
			throw new BusinessRuntimeException("初始化RedisCache时找不到指定运行模式，workModel:"+cacheRegistryVo.getWorkModel());
		}
	}

	/**
	 * 检查连接地址
	 * 
	 * @param addresses
	 */
	private void checkAddress(String[] addresses) {
		// Guards only against a missing array; the format of each entry is not checked here.
		if (addresses == null) {
			throw new BusinessRuntimeException("连接RedisCache时连接地址不能为空");
		}
	}

	/**
	 * Turns each host:port entry into a HostAndPort for the cluster client, and the set drops
	 * duplicate addresses. When addresses is null, it falls back to the registry's separate host
	 * and port fields.
	 */
	private Set<HostAndPort> getHostAndPortSet(CacheRegistryVo cacheRegistryVo) {
		Set<HostAndPort> hostAndPortSet = new HashSet<>();
		if (cacheRegistryVo.getAddresses() != null) {// 高可用模式
			String[] addrs = cacheRegistryVo.getAddresses();
			for (String addr : addrs) {
				HostAndPort hostAndPort = new HostAndPort(getHost(addr), getPort(addr));
				hostAndPortSet.add(hostAndPort);
			}
		}else{ //单机模式
			// Integer.parseInt throws NumberFormatException when the port field is null or not
			// numeric.
			HostAndPort hostAndPort = new HostAndPort(cacheRegistryVo.getHost(), Integer.parseInt(cacheRegistryVo.getPort()));
			hostAndPortSet.add(hostAndPort);
		}
		
		return hostAndPortSet;
	}

	/**
	 * 分片模式
	 * 
	 * @param cacheRegistryVo
	 * @return
	 */
	private List<JedisShardInfo> getShardInfoList(CacheRegistryVo cacheRegistryVo) {
		// Entries keep the order of the address array, and the sharded pool hashes keys across
		// this list with MURMUR_HASH. Changing the order or number of entries can therefore move
		// keys to different shards.
		List<JedisShardInfo> shardsList = new ArrayList<>();
		if (cacheRegistryVo.getAddresses() != null) {// 高可用模式
			String[] addrs = cacheRegistryVo.getAddresses();
			for (String addr : addrs) {
				this.addShardInfo(getHost(addr), getPort(addr), cacheRegistryVo.getAppSecret(), shardsList);
			}
		} else { // 单机模式
			this.addShardInfo(cacheRegistryVo.getHost(), Integer.parseInt(cacheRegistryVo.getPort()), cacheRegistryVo.getAppSecret(),
					shardsList);
		}
		return shardsList;
	}

	private void addShardInfo(String host, Integer port, String appSecret, List<JedisShardInfo> shardsList) {
		StringBuilder uriHost = new StringBuilder("redis://").append(host).append(COLON_NAME).append(port);
		if (dbIndex > 0) {
			uriHost.append("/").append(dbIndex);
		}
		JedisShardInfo jedisShardInfo = new JedisShardInfo(uriHost.toString());
		// A password is set only for a non-empty secret; otherwise the shard has none.
		if (StringUtils.isNotEmpty(appSecret)) {
			jedisShardInfo.setPassword(appSecret);
		}

		// Connect and read timeouts are both 3000 ms, the same as in the other two modes.
		jedisShardInfo.setConnectionTimeout(3000);
		jedisShardInfo.setSoTimeout(3000);
		shardsList.add(jedisShardInfo);
	}

	/**
	 * Takes everything before the first colon. An entry with no colon makes indexOf return -1, and
	 * substring then throws StringIndexOutOfBoundsException.
	 */
	private String getHost(String val) {
		return val.substring(0, val.indexOf(COLON_NAME));
	}

	/**
	 * Takes everything after the first colon, so "node1:7000" gives 7000. With no colon, indexOf
	 * gives -1 and the whole string is parsed; that throws NumberFormatException unless the entry
	 * is all digits.
	 */
	private int getPort(String val) {
		return Integer.parseInt(val.substring(val.indexOf(COLON_NAME) + 1));
	}

	/**
	 * Copies the pool limits from the registry. Connections are not tested when borrowed or
	 * returned, so a broken connection shows up only when a command on it fails. maxWaitMillis
	 * bounds how long getResource blocks once maxTotal connections are already in use.
	 */
	private void setConfig(GenericObjectPoolConfig config) {
		config.setMaxIdle(cacheRegistryVo.getMaxIdle());
		config.setMaxTotal(cacheRegistryVo.getMaxTotal());
		config.setTestOnBorrow(false);
		config.setTestOnReturn(false);
		config.setMaxWaitMillis(cacheRegistryVo.getMaxWaitMillis());
	}

	/**
	 * Returns null when this instance is not in SINGLE mode, and every caller relies on that null
	 * to move on to the next branch. Otherwise each call borrows a separate pooled connection,
	 * which the caller must release, here through shutdown.
	 */
	public final Jedis getJedis() {
		if (jedisPool == null) {
			return null;
		}
		return jedisPool.getResource();

	}

	/**
	 * Returns null unless the instance is in SHARDING mode. Otherwise each call borrows a fresh
	 * ShardedJedis, which must be closed through shutdown.
	 */
	public final ShardedJedis getShardedJedis() {

		if (shardedJedisPool == null) {
			return null;
		}
		return shardedJedisPool.getResource();
	}

	/**
	 * Returns the shared cluster client itself. It is not borrowed, so callers must not close it
	 * per operation.
	 */
	public final JedisCluster getJedisCluster() {
		return this.jedisCluster;
	}

	/**
	 * Stores the value as JSON with SETEX, so the key expires after seconds. It returns true only
	 * when Redis answers OK. Any exception is logged and gives false; this includes a seconds of 0
	 * or less, which Redis rejects for SETEX. The borrowed connection is released in finally
	 * before the debug log is written.
	 */
	@Override
	public boolean setCache(final String group, final String key, final Object value, final int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		boolean flag = false;
		String result = "";
		String combineKey = combineKey(group, key);
		// Serialized before the try so the JSON text is also available to the error log in the
		// catch block.
		String jsonValue = JacksonUtil.toJson(value);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			// This is the dispatch order used throughout the class: single pool, then sharded
			// pool, then cluster. With no client configured, result stays "" and the method
			// returns false.
			if (jds != null) {
				result = jds.setex(combineKey, seconds, jsonValue);
			} else if (shardedJedis != null) {
				result = shardedJedis.setex(combineKey, seconds, jsonValue);
			} else if (jedisCluster != null) {
				result = jedisCluster.setex(combineKey, seconds, jsonValue);
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("设置缓存出错: key={}, value={}", combineKey, jsonValue, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		if(logger.isDebugEnabled()) {
			logger.debug("after setCache,key={},seconds={},value={},flag={}",combineKey,seconds,jsonValue,flag);
		}
		return flag;
	}

	/**
	 * Stores the value as JSON with no expiry. EXPIRE 1 followed at once by PERSIST leaves any
	 * existing key without a TTL, and the plain SET then writes the value without one. The key
	 * therefore never expires, whatever TTL it had before.
	 */
	@Override
	public boolean setPersistCache(final String group, final String key, final Object value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		boolean flag = false;
		String result = "";
		String combineKey = combineKey(group, key);
		String jsonValue = JacksonUtil.toJson(value);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				jds.expire(combineKey, 1);
				jds.persist(combineKey);
				result = jds.set(combineKey, jsonValue);
			} else if (shardedJedis != null) {
				shardedJedis.expire(combineKey, 1);
				shardedJedis.persist(combineKey);
				result = shardedJedis.set(combineKey, jsonValue);
			} else if (jedisCluster != null) {
				jedisCluster.expire(combineKey, 1);
				jedisCluster.persist(combineKey);
				result = jedisCluster.set(combineKey, jsonValue);
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
			logger.debug("设置持久化缓存: key={}", key);
		} catch (Exception e) {
			logger.error("设置缓存出错: key={}, value={}", combineKey, jsonValue, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		if(logger.isDebugEnabled()) {
			logger.debug("after setPersistCache,key={},value={},flag={}",combineKey,jsonValue,flag);
		}
		return flag;
	}

	/**
	 * Reads the JSON text and decodes it into clz. A missing key, an empty string or any failure
	 * while reading or decoding yields null, and failures are logged. The caller cannot tell a
	 * cache miss from an error.
	 */
	@Override
	public <T> T getCache(final String group, final String key, final Class<T> clz) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		T value = null;
		String json = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				json = jds.get(combineKey);
			} else if (shardedJedis != null) {
				json = shardedJedis.get(combineKey);
			} else if (jedisCluster != null) {
				json = jedisCluster.get(combineKey);
			}
			if (StringUtils.isNotEmpty(json)) {
				value = JacksonUtil.readValue(json, clz);
			}
		} catch (Exception e) {
			logger.error("读取缓存出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return value;
	}

	/**
	 * Same flow as the Class-based getCache, but decoding goes through a TypeReference so generic
	 * types such as List<Foo> keep their element type.
	 */
	@Override
	public <T> T getCache(final String group, final String key, final TypeReference<T> clz) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		T value = null;
		String json = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				json = jds.get(combineKey);
			} else if (shardedJedis != null) {
				json = shardedJedis.get(combineKey);
			} else if (jedisCluster != null) {
				json = jedisCluster.get(combineKey);
			}
			if (StringUtils.isNotEmpty(json)) {
				value = JacksonUtil.readValue(json, clz);
			}
		} catch (Exception e) {
			logger.error("读取缓存出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return value;
	}

	/**
	 * Returns true when DEL removed the key. It returns false when the key did not exist, when no
	 * client is configured, or after a logged failure.
	 */
	@Override
	public boolean delCache(final String group, final String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		boolean flag = false;
		Long del = 0l;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				del = jds.del(combineKey);
			} else if (shardedJedis != null) {
				del = shardedJedis.del(combineKey);
			} else if (jedisCluster != null) {
				del = jedisCluster.del(combineKey);
			}
			// del starts at 0, so the test still works when no branch ran.
			if (del > 0) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("读取缓存出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	/**
	 * Deletes every key whose stored name matches the pattern after combineKey has joined it with
	 * the group. The returned set holds the full stored names found by KEYS, not the caller's
	 * short keys. It is null when nothing was looked up or the lookup failed, and it is returned
	 * even if a later delete failed.
	 */
	@Override
	public Set<String> delCacheByPattern(String group, String pattern) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> keys = null;
		String combineKey = combineKey(group, pattern);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				// Single mode removes all matches with one DEL. The emptiness check matters
				// because Redis rejects a DEL with no keys.
				keys = jds.keys(combineKey);
				if (keys != null && !keys.isEmpty()) {
					jds.del(keys.toArray(new String[0]));
				}
			} else if (shardedJedis != null) {
				// Sharded and cluster modes collect matches from every shard or node and delete
				// them one at a time, since each key may live on a different server. The names are
				// already combined, so they are deleted exactly as found.
				keys = getKeys(combineKey, shardedJedis);
				if (keys != null && !keys.isEmpty()) {
					for (String key : keys) {
						shardedJedis.del(key);
					}
				}
			} else if (jedisCluster != null) {
				keys = getKeys(combineKey);
				if (keys != null && !keys.isEmpty()) {
					for (String key : keys) {
						jedisCluster.del(key);
					}
				}
			}
		} catch (Exception e) {
			logger.error("删除缓存出错,group={}", group, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return keys;
	}

	/**
	 * Sets the key only if it does not already exist, with an expiry of seconds, in a single SET
	 * NX EX command. It returns true only for an OK reply; an existing key gets a null reply and
	 * so false. The key goes through the one-argument combineKey, which takes no group from the
	 * caller.
	 */
	@Override
	public boolean add(final String key, final Object value, final int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		boolean flag = false;
		String combineKey = combineKey(key);
		String jsonValue = JacksonUtil.toJson(value);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			SetParams setParams = new SetParams().nx().ex(seconds);
			String responCode;
			if (jds != null) {
				responCode = jds.set(combineKey, jsonValue, setParams);
				// Returning from inside the try still runs the finally block, so the connection is
				// released on these paths too.
				return responCode != null && responCode.equalsIgnoreCase("OK");
			} else if (shardedJedis != null) {
				responCode = shardedJedis.set(combineKey, jsonValue, setParams);
				return responCode != null && responCode.equalsIgnoreCase("OK");
			} else if (jedisCluster != null) {
				responCode = jedisCluster.set(combineKey, jsonValue, setParams);
				return responCode != null && responCode.equalsIgnoreCase("OK");
			}
		} catch (Exception e) {
			logger.error("新增缓存出错: key={}, value={}", combineKey, jsonValue, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	/**
	 * Lenient wrapper around incrWithException. Any failure is logged and reported as 0, which a
	 * caller cannot tell apart from a real counter value of 0.
	 */
	@Override
	public Long incr(final String key, final long seconds) {
		try {
			return incrWithException(key, seconds);
		} catch (Exception e) {
			logger.error("incr缓存出错: key={}", key, e);
			return 0l;
		}
	}

	/**
	 * Increments by one and returns the new value; a missing key counts as 0, so the first call
	 * returns 1. The TTL is reset to seconds after every increment. With seconds 60, a counter
	 * bumped at 0 s and again at 50 s lives until 110 s. A seconds of 0 or less leaves any
	 * existing TTL alone. Failures are logged and rethrown as RuntimeException after the
	 * connection is released.
	 */
	@Override
	public Long incrWithException(String key, long seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long incr = 0l;
		String combineKey = combineKey(key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				incr = jds.incr(combineKey);
				// seconds is narrowed to int, so values above Integer.MAX_VALUE wrap; for example
				// 4294967297L becomes 1.
				this.expire((int) seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				incr = shardedJedis.incr(combineKey);
				this.expire((int) seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				incr = jedisCluster.incr(combineKey);
				this.expire((int) seconds, jedisCluster, combineKey);
			}
			return incr;
		} catch (Exception e) {
			logger.error("incr缓存出错: key={}", key, e);
			throw new RuntimeException("incr缓存出错: key=" + key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Works like incrWithException but adds increment, which may be negative; increment -5 on a
	 * stored 3 returns -2. The TTL is reset the same way, and failures are rethrown.
	 */
	@Override
	public Long incrByWithException(String key, long increment, long seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long incr = 0l;
		String combineKey = combineKey(key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				incr = jds.incrBy(combineKey, increment);
				this.expire((int) seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				incr = shardedJedis.incrBy(combineKey, increment);
				this.expire((int) seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				incr = jedisCluster.incrBy(combineKey, increment);
				this.expire((int) seconds, jedisCluster, combineKey);
			}
			return incr;
		} catch (Exception e) {
			logger.error("incr缓存出错: key={}", key, e);
			throw new RuntimeException("incr缓存出错: key=" + key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}
	
	/**
	 * Floating-point variant using INCRBYFLOAT. The NaN initial value is returned only when no
	 * client is configured.
	 */
	@Override
	public Double incrByWithException(String key, double increment, long seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Double incr = Double.NaN;
		String combineKey = combineKey(key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				incr = jds.incrByFloat(combineKey, increment);
				this.expire((int) seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				incr = shardedJedis.incrByFloat(combineKey, increment);
				this.expire((int) seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				incr = jedisCluster.incrByFloat(combineKey, increment);
				this.expire((int) seconds, jedisCluster, combineKey);
			}
			return incr;
		} catch (Exception e) {
			logger.error("incr缓存出错: key={}", key, e);
			throw new RuntimeException("incr缓存出错: key=" + key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Lenient wrapper around the long incrByWithException. Catching RuntimeException covers the
	 * wrapped failure that method throws, and 0 is returned in its place.
	 */
	@Override
	public Long incrBy(final String key, final long increment, final long seconds) {
		try {
			return incrByWithException(key, increment, seconds);
		} catch (RuntimeException e) {
			logger.error("incr缓存出错: key={}", key, e);
			return 0l;
		}
	}

	/**
	 * Replaces the list stored at the key. The old value is deleted, every element is JSON-encoded
	 * and pushed with LPUSH, and the TTL is set when seconds is positive. LPUSH puts each element
	 * at the head in turn, so [a, b, c] is stored as c, b, a. Null or empty input returns before
	 * any connection is borrowed and leaves the existing list untouched.
	 */
	@Override
	public <T> void lpush(final String group, final String key, final List<T> value, final int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			// This early return still passes through finally, where shutdown ignores the null
			// connections.
			if (value == null || value.isEmpty()) {
				return;
			}
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				// Deleting first makes the call a full replacement rather than an append to what
				// was there.
				jds.del(combineKey);
				String[] obj = getList(value);
				jds.lpush(combineKey, obj);
				expire(seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				shardedJedis.del(combineKey);
				String[] obj = getList(value);
				shardedJedis.lpush(combineKey, obj);
				expire(seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				jedisCluster.del(combineKey);
				String[] obj = getList(value);
				jedisCluster.lpush(combineKey, obj);
				expire(seconds, jedisCluster, combineKey);
			}
		} catch (Exception e) {
			logger.error("REDIS队列 顺序存储出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Same replacement flow as lpush but with RPUSH, which appends at the tail. So [a, b, c] is
	 * stored in that order, and LRANGE 0 -1 reads it back as a, b, c.
	 */
	@Override
	public <T> void rpush(final String group, final String key, final List<T> value, final int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			if (value == null || value.isEmpty()) {
				return;
			}
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				jds.del(combineKey);
				String[] obj = getList(value);
				jds.rpush(combineKey, obj);
				expire(seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				shardedJedis.del(combineKey);
				String[] obj = getList(value);
				shardedJedis.rpush(combineKey, obj);
				expire(seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				jedisCluster.del(combineKey);
				String[] obj = getList(value);
				jedisCluster.rpush(combineKey, obj);
				expire(seconds, jedisCluster, combineKey);
			}
		} catch (Exception e) {
			logger.error("REDIS队列反向存储出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Fetches several keys with one MGET and decodes each non-null value into clz. Missing keys
	 * are skipped, so the result can be shorter than keys and its positions do not line up with
	 * them: keys [k1, k2, k3] with k2 absent give two objects. The result is null when the lookup
	 * returned nothing, as after a failure or in sharded mode. If every key is missing, the result
	 * is an empty list.
	 */
	@Override
	public <T> List<T> mget(String group, String[] keys, Class<T> clz) {
		List<String> values = mget(group, keys);
		if (null == values || values.isEmpty()) {
			return null;
		}
		List<T> objs = new ArrayList<>(values.size());
		for (String value : values) {
			if (value == null)
				continue;
			objs.add(JacksonUtil.readValue(value, clz));
		}
		return objs;
	}

	/**
	 * Raw MGET helper. Sharded mode is refused by throwing inside the try; the catch logs it, so
	 * callers receive null rather than an exception.
	 */
	protected List<String> mget(String group, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String[] combineKeys = combineKeys(group, keys);
		List<String> values = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				values = jds.mget(combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				values = jedisCluster.mget(combineKeys);
			}
		} catch (Exception e) {
			logger.error("pfcount异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return values;
	}

	/**
	 * TypeReference version of mget. Missing keys are skipped and null is returned in the same
	 * cases.
	 */
	@Override
	public <T> List<T> mget(String group, String[] keys, TypeReference<T> clz) {
		List<String> values = mget(group, keys);
		if (null == values || values.isEmpty()) {
			return null;
		}
		List<T> objs = new ArrayList<>(values.size());
		for (String value : values) {
			if (value == null)
				continue;
			objs.add(JacksonUtil.readValue(value, clz));
		}
		return objs;
	}

	/**
	 * Serializes each element with JacksonUtil into an array of the same size, keeping list order,
	 * for the multi-value push and add commands.
	 */
	@SuppressWarnings("unchecked")
	private <T> String[] getList(List<T> value) {
		String[] obj = new String[value.size()];
		for (int i = 0; i < value.size(); i++) {
			obj[i] = JacksonUtil.toJson(value.get(i));
		}
		return obj;
	}

	/**
	 * Reads elements from index from to index to, both inclusive and counted from the head;
	 * negative indexes count from the tail, so 0 and -1 read the whole list. There is no catch
	 * here, so Redis or decoding errors reach the caller, and the finally block still releases the
	 * connection.
	 */
	@Override
	public <T> List<T> getList(final String group, final String key, final Integer from, final Integer to,
			final Class<T> clz) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<T> tlist = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			List<String> list = null;
			if (jds != null) {
				list = jds.lrange(combineKey, from, to);
			} else if (shardedJedis != null) {
				list = shardedJedis.lrange(combineKey, from, to);
			} else if (jedisCluster != null) {
				list = jedisCluster.lrange(combineKey, from, to);
			}
			// For String, the stored strings are returned without JSON decoding, so values written
			// by lpush or rpush come back as their JSON text. The unchecked cast also returns null
			// when no client is configured.
			if (clz.equals(String.class))
				return (List<T>) list;
			// For other types, an empty or missing list gives null rather than an empty list.
			if (!CollectionUtils.isEmpty(list)) {
				tlist = new ArrayList<>();
				for (String str : list) {
					T t = JacksonUtil.readValue(str, clz);
					tlist.add(t);
				}
			}
			return tlist;
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Returns borrowed connections to their pools; closing a pooled Jedis or ShardedJedis hands it
	 * back to the pool. Either argument may be null, which lets every finally block call this
	 * unconditionally.
	 */
	public void shutdown(Jedis jds, ShardedJedis shardedJedis) {
		if (null != jds)
			jds.close();
		if (null != shardedJedis)
			shardedJedis.close();
	}

	/**
	 * Writes one hash field as JSON. When seconds is positive, the TTL of the whole hash is reset,
	 * not just that field's. Failures are logged and the call returns normally.
	 */
	@Override
	public <T> void hset(String group, String key, String field, T value, int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		String jsonValue = JacksonUtil.toJson(value);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				jds.hset(combineKey, field, jsonValue);
				expire(seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				shardedJedis.hset(combineKey, field, jsonValue);
				expire(seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				jedisCluster.hset(combineKey, field, jsonValue);
				expire(seconds, jedisCluster, combineKey);
			}
		} catch (Exception e) {
			logger.error("设置map元素数据出错: key={}, value={}", combineKey, jsonValue, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Reads one hash field and decodes its JSON into clz. A missing field, empty text or any
	 * failure yields null.
	 */
	@Override
	public <T> T hget(String group, String key, String field, Class<T> clz) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String json = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				json = jds.hget(combineKey, field);
			} else if (shardedJedis != null) {
				json = shardedJedis.hget(combineKey, field);
			} else if (jedisCluster != null) {
				json = jedisCluster.hget(combineKey, field);
			}
			return StringUtils.isNotEmpty(json) ? JacksonUtil.readValue(json, clz) : null;
		} catch (Exception e) {
			logger.error("取出map元素数据出错: key={}", combineKey, e);
			return null;
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * List-typed hash read. A missing field returns null from inside the try. A failure returns an
	 * empty ArrayList, because the statement after finally is reached only when the catch ran.
	 */
	@Override
	public <T> List<T> hget(String group, String key, String field, TypeReference<List<T>> typeReference) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String json = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				json = jds.hget(combineKey, field);
			} else if (shardedJedis != null) {
				json = shardedJedis.hget(combineKey, field);
			} else if (jedisCluster != null) {
				json = jedisCluster.hget(combineKey, field);
			}
			return StringUtils.isNotEmpty(json) ? JacksonUtil.readValue(json, typeReference) : null;
		} catch (Exception e) {
			logger.error("取出map元素数据出错: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return new ArrayList<>();
	}

	/**
	 * Map-typed hash read, decoded through the TypeReference. Missing fields and failures both
	 * yield null.
	 */
	@Override
	public <K, V> Map<K, V> hgetMap(String group, String key, String field,
			TypeReference<Map<K, V>> typeReference) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String json = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				json = jds.hget(combineKey, field);
			} else if (shardedJedis != null) {
				json = shardedJedis.hget(combineKey, field);
			} else if (jedisCluster != null) {
				json = jedisCluster.hget(combineKey, field);
			}
			return StringUtils.isNotEmpty(json) ? JacksonUtil.readValue(json, typeReference) : null;
		} catch (Exception e) {
			logger.error("取出map元素数据出错: key={}", key, e);
			return null;
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Removes the listed fields with one HDEL. It returns true when at least one of them existed
	 * and was removed, and false when none did or the call failed.
	 */
	@Override
	public boolean hdel(String group, String key, String[] field) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		boolean deleted = false;
		long result = 0l;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hdel(combineKey, field);
			} else if (shardedJedis != null) {
				result = shardedJedis.hdel(combineKey, field);
			} else if (jedisCluster != null) {
				result = jedisCluster.hdel(combineKey, field);
			}
			if (result > 0) {
				deleted = true;
			}
		} catch (Exception e) {
			logger.error("删除map元素数据出错: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return deleted;
	}

	/**
	 * Lenient wrapper that logs any failure from hincrByWithException and returns 0.
	 */
	@Override
	public Long hincrBy(String group, String key, String field, Long count) {
		try {
			return hincrByWithException(group, key, field, count);
		} catch (Exception e) {
			logger.error("map元素数据出错: key={}", key, e);
			return 0l;
		}
	}

	/**
	 * Adds value to an integer hash field, starting from 0 when the hash or field is absent, and
	 * returns the new value; value 3 on a missing field returns 3. Unlike hset, it never touches
	 * the TTL. Failures are rethrown as BusinessRuntimeException after the connection is released.
	 */
	@Override
	public Long hincrByWithException(String group, String key, String field, Long value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		long result = 0l;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hincrBy(combineKey, field, value);
			} else if (shardedJedis != null) {
				result = shardedJedis.hincrBy(combineKey, field, value);
			} else if (jedisCluster != null) {
				result = jedisCluster.hincrBy(combineKey, field, value);
			}
			return result;
		} catch (Exception e) {
			logger.error("为哈希表 group={}和key={}中的域 field={}的值加上增量 increment={}", group, field, key, value, e);
			throw new BusinessRuntimeException("为哈希表 group= " + group + ", key= " + key + "中的域 field= " +field + "的值加上增量 increment=" + value, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Floating-point field increment via HINCRBYFLOAT. NaN is returned only when no client is
	 * configured, and failures are rethrown as with the long version.
	 */
	@Override
	public Double hincrByWithException(String group, String key, String field, Double value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Double result = Double.NaN;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hincrByFloat(combineKey, field, value);
			} else if (shardedJedis != null) {
				result = shardedJedis.hincrByFloat(combineKey, field, value);
			} else if (jedisCluster != null) {
				// The cluster call uses the byte-array overload, so key and field are encoded as
				// UTF-8 here.
				result = jedisCluster.hincrByFloat(combineKey.getBytes(StandardCharsets.UTF_8),
						field.getBytes(StandardCharsets.UTF_8), value);
			}
			return result;
		} catch (Exception e) {
			logger.error("为哈希表 group={}和key={}中的域 field={}的值加上增量 increment={}", group, field, key, value, e);
			throw new BusinessRuntimeException("为哈希表 group= " + group + ", key= " + key + "中的域 field= " +field + "的值加上增量 increment=" + value, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Sets a TTL on an existing key. It returns true when Redis applied it, and false when the key
	 * does not exist or after a logged failure.
	 */
	@Override
	public boolean expire(String group, String key, int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		boolean expired = false;
		long result = 0l;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.expire(combineKey, seconds);
			} else if (shardedJedis != null) {
				result = shardedJedis.expire(combineKey, seconds);
			} else if (jedisCluster != null) {
				result = jedisCluster.expire(combineKey, seconds);
			}
			if (result > 0) {
				expired = true;
			}
		} catch (Exception e) {
			logger.error("设置过期时间出错: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return expired;
	}

	/**
	 * Helper used after writes. A seconds of 0 or less skips the EXPIRE, leaving whatever TTL the
	 * key already had. The three overloads differ only in client type.
	 */
	private void expire(int seconds, Jedis jds, String combineKey) {
		if (seconds > 0) {
			jds.expire(combineKey, seconds);
		}
	}

	protected void expire(int seconds, ShardedJedis shardedJedis, String combineKey) {
		if (seconds > 0) {
			shardedJedis.expire(combineKey, seconds);
		}
	}

	protected void expire(int seconds, JedisCluster jedisCluster, String combineKey) {
		if (seconds > 0) {
			jedisCluster.expire(combineKey, seconds);
		}
	}

	/**
	 * Lists stored key names that match the combined pattern, using KEYS on the single server or
	 * on every shard or cluster node. It returns the full stored names. On failure, or with no
	 * client configured, it returns an empty set.
	 */
	@Override
	public Set<String> getKeys(String group, String pattern) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, pattern);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.keys(combineKey);
			} else if (shardedJedis != null) {
				return getKeys(combineKey, shardedJedis);
			} else if (jedisCluster != null) {
				return getKeys(combineKey);
			}
		} catch (Exception e) {
			logger.error("获取缓存的所有key时出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return new HashSet<String>();
	}

	/**
	 * Adds or updates sorted-set members, converting their Long scores to Double. It returns the
	 * number of newly added members; members whose score was only updated are not counted. It
	 * returns null on failure or with no client configured.
	 */
	@Override
	public Long zadd(String group, String key, Map<String, Long> scoreMembers) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			// A null score in the map throws NullPointerException during conversion, and the catch
			// turns that into a null result.
			Map<String, Double> map = getMap(scoreMembers);
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.zadd(combineKey, map);
			} else if (shardedJedis != null) {
				return shardedJedis.zadd(combineKey, map);
			} else if (jedisCluster != null) {
				return jedisCluster.zadd(combineKey, map);
			}
		} catch (Exception e) {
			logger.error("将一个或多个member元素及其score值加入到有序集key当中时出错: key:{},scoreMembers:{}", combineKey, scoreMembers, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Same as zadd, plus a TTL reset on the whole set when seconds is positive. The expire is sent
	 * only after ZADD succeeded.
	 */
	@Override
	public Long zadd(String group, String key, Map<String, Long> scoreMembers, int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			Map<String, Double> map = getMap(scoreMembers);
			if (jds != null) {
				Long added = jds.zadd(combineKey, map);
				expire(seconds, jds, combineKey);
				return added;
			} else if (shardedJedis != null) {
				Long added = shardedJedis.zadd(combineKey, map);
				expire(seconds, shardedJedis, combineKey);
				return added;
			} else if (jedisCluster != null) {
				Long added = jedisCluster.zadd(combineKey, map);
				expire(seconds, jedisCluster, combineKey);
				return added;
			}
		} catch (Exception e) {
			logger.error("将一个或多个member元素及其score值加入到有序集key当中时出错: key:{},scoreMembers:{}", combineKey, scoreMembers, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Members by rank from start to end inclusive, lowest score first; negative ranks count from
	 * the end. It returns an empty set on failure or when no client is configured.
	 */
	@Override
	public Set<String> zrange(String group, String key, Long start, Long end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.zrange(combineKey, start, end);
			} else if (shardedJedis != null) {
				return shardedJedis.zrange(combineKey, start, end);
			} else if (jedisCluster != null) {
				return jedisCluster.zrange(combineKey, start, end);
			}
		} catch (Exception e) {
			logger.error("指定key、区间内正序分页时出错: key:{},start:{},end:{}", combineKey, start, end, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return new HashSet<>();
	}

	/**
	 * Reverse of zrange: rank 0 is the highest score. The same empty-set fallback applies.
	 */
	@Override
	public Set<String> zrevrange(String group, String key, Long start, Long end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.zrevrange(combineKey, start, end);
			} else if (shardedJedis != null) {
				return shardedJedis.zrevrange(combineKey, start, end);
			} else if (jedisCluster != null) {
				return jedisCluster.zrevrange(combineKey, start, end);
			}
		} catch (Exception e) {
			logger.error("指定key、区间内反序分页时出错: key:{},start:{},end:{}", combineKey, start, end, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return new HashSet<>();
	}

	/**
	 * Removes the members with one ZREM and returns how many were actually removed. A null members
	 * list fails at toArray; that failure is logged and null is returned.
	 */
	@Override
	public Long zrem(String group, String key, List<String> members) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.zrem(combineKey, members.toArray(new String[0]));
			} else if (shardedJedis != null) {
				return shardedJedis.zrem(combineKey, members.toArray(new String[0]));
			} else if (jedisCluster != null) {
				return jedisCluster.zrem(combineKey, members.toArray(new String[0]));
			}
		} catch (Exception e) {
			logger.error("移除有序集key中的一个或多个成员时出错: key:{},members:{}", combineKey, members, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Number of members, 0 for a missing key, and null on failure.
	 */
	@Override
	public Long zcard(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.zcard(combineKey);
			} else if (shardedJedis != null) {
				return shardedJedis.zcard(combineKey);
			} else if (jedisCluster != null) {
				return jedisCluster.zcard(combineKey);
			}
		} catch (Exception e) {
			logger.error("指定key返回有序集key的基数时出错: key:{}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Reads a member's score and rounds it to the nearest long with Math.round, so 2.5 becomes 3
	 * and 2.4 becomes 2. The result is null when the member or key is absent, or on failure.
	 */
	@Override
	public Long zscore(String group, String key, String members) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			Double scroce = null;
			if (jds != null) {
				scroce = jds.zscore(combineKey, members);
			} else if (shardedJedis != null) {
				scroce = shardedJedis.zscore(combineKey, members);
			} else if (jedisCluster != null) {
				scroce = jedisCluster.zscore(combineKey, members);
			}
			return scroce != null ? Math.round(scroce) : null;
		} catch (Exception e) {
			logger.error("指定key查询有序集key中，成员member的score值时出错: key:{},members:{}", combineKey, members, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Counts members whose score lies between min and max, both inclusive; null on failure.
	 */
	@Override
	public Long zcount(String group, String key, Long min, Long max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.zcount(combineKey, min, max);
			} else if (shardedJedis != null) {
				return shardedJedis.zcount(combineKey, min, max);
			} else if (jedisCluster != null) {
				return jedisCluster.zcount(combineKey, min, max);
			}
		} catch (Exception e) {
			logger.error("指定key有序集key中，score值在min和max之间(默认包括score值等于min或max)的成员时出错: key:{},min:{},max:{}", combineKey, min, max,
					e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * String bounds allow Redis range syntax, such as "(5" for an exclusive bound or "-inf" and
	 * "+inf".
	 */
	@Override
	public Long zcount(String group, String key, String min, String max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.zcount(combineKey, min, max);
			} else if (shardedJedis != null) {
				return shardedJedis.zcount(combineKey, min, max);
			} else if (jedisCluster != null) {
				return jedisCluster.zcount(combineKey, min, max);
			}
		} catch (Exception e) {
			logger.error("指定key有序集key中，score值在min和max之间(默认包括score值等于min或max)的成员时出错: key:{},min:{},max:{}", combineKey, min, max,
					e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Uses the group returned by getGroup().
	 */
	@Override
	public ScanResult<Tuple> zscan(String key, String cursor) {
		return zscan(getGroup(), key, cursor);
	}

	/**
	 * Returns one page of a sorted-set scan. Between pages, the single or sharded connection stays
	 * bound to the calling thread, so each call with the returned cursor runs on the same
	 * connection. Start with cursor "0" and repeat with each returned cursor. When Redis returns
	 * "0" again, the binding is removed and the connection is closed. Any failure also clears the
	 * binding and returns null.
	 */
	@Override
	public ScanResult<Tuple> zscan(String group, String key, String cursor) {
		// The slot may already hold a connection from an earlier page, or one bound by watch or
		// multi on this thread, because they share threadLocal.
		Jedis jds = threadLocal.get();
		ShardedJedis shardedJedis = shardedThreadLocal.get();
		String combineKey = combineKey(group, key);
		try {
			if (jds == null) {
				jds = getJedis();
			}
			if (shardedJedis == null) {
				shardedJedis = getShardedJedis();
			}
			ScanResult<Tuple> result = null;
			ScanParams params = new ScanParams();
			if (jds != null) {
				// The connection is bound before scanning so later pages reuse it. COUNT 1000 asks
				// Redis for about that many elements per page; it is a hint, not a limit.
				threadLocal.set(jds);
				result = jds.zscan(combineKey, cursor, params.count(1000));
			} else if (shardedJedis != null) {
				shardedThreadLocal.set(shardedJedis);
				result = shardedJedis.zscan(combineKey, cursor, params.count(1000));
			} else if (jedisCluster != null) {
				// The cluster path binds nothing and passes no COUNT, so Redis uses its default
				// page size.
				result = jedisCluster.zscan(combineKey, cursor);
			}
			// Cursor "0" marks the end of the iteration. Dropping the bindings here lets the
			// finally block close the connection.
			if (result != null && "0".equals(result.getCursor())) {
				threadLocal.remove();
				shardedThreadLocal.remove();
			}
			return result;
		} catch (Exception e) {
			logger.error("指定key:{}, zscan异常", combineKey, e);
			threadLocal.remove();
			shardedThreadLocal.remove();
			return null;
		} finally {
			// A connection is closed only when neither slot still holds one, so mid-scan pages
			// keep theirs open. Reaching the end also closes a connection that watch or multi had
			// bound on this thread.
			if (threadLocal.get() == null && shardedThreadLocal.get() == null) {
				shutdown(jds, shardedJedis);
			}
		}
	}

	/**
	 * Reads members with their scores by rank, lowest first, and returns a map from rounded score
	 * to member in the order returned. The score is the map key, so members whose scores round to
	 * the same long collapse to the last one read. For example, scores 0.9 and 1.2 both become 1
	 * and only the later member survives. The result is null on failure.
	 */
	@Override
	public Map<Long, String> zrangeWithScores(String group, String key, Long start, Long end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<Tuple> list = new HashSet<>();
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				list = jds.zrangeWithScores(combineKey, start, end);
			} else if (shardedJedis != null) {
				list = shardedJedis.zrangeWithScores(combineKey, start, end);
			} else if (jedisCluster != null) {
				list = jedisCluster.zrangeWithScores(combineKey, start, end);
			}
			return getMap(list);
		} catch (Exception e) {
			logger.error("指定key、区间内正序分页时出错，key:{},start:{},end:{}", combineKey, start, end, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Same as zrangeWithScores, but highest score first; the same collapsing of equal rounded
	 * scores applies.
	 */
	@Override
	public Map<Long, String> zrevrangeWithScores(String group, String key, Long start, Long end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<Tuple> list = new HashSet<>();
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				list = jds.zrevrangeWithScores(combineKey, start, end);
			} else if (shardedJedis != null) {
				list = shardedJedis.zrevrangeWithScores(combineKey, start, end);
			} else if (jedisCluster != null) {
				list = jedisCluster.zrevrangeWithScores(combineKey, start, end);
			}
			return getMap(list);
		} catch (Exception e) {
			logger.error("指定key、区间内反序分页时出错，key:{},start:{},end:{}", combineKey, start, end, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Stores a plain string, not JSON, only when the key is absent. It returns 1 when set, 0 when
	 * the key existed, and null on failure. No expiry is applied.
	 */
	@Override
	public Long setnx(String group, String key, String value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long count = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				count = jds.setnx(combineKey, value);
			} else if (shardedJedis != null) {
				count = shardedJedis.setnx(combineKey, value);
			} else if (jedisCluster != null) {
				count = jedisCluster.setnx(combineKey, value);
			}
			return count;
		} catch (Exception e) {
			logger.error("指定key SETNX时出错，key:{},value:{}", combineKey, value, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return null;
	}

	/**
	 * Starts a transaction on a connection bound to the calling thread. It reuses the connection
	 * an earlier watch bound, so WATCH and MULTI share one connection. Only single mode is served;
	 * in sharded or cluster mode it returns null. The connection stays bound after exec until the
	 * caller calls shutdown().
	 */
	@Override
	public Transaction multi() {
		Jedis jds = threadLocal.get();
		if (jds == null) {
			jds = getJedis();
			if (jds != null) {
				threadLocal.set(jds);
			}
		}

		Transaction transaction = null;

		try {
			if (jds != null) {
				transaction = jds.multi();
			}
			return transaction;
		} catch (Exception e) {
			logger.error("打开事务出错", e);
		}
		return null;
	}

	/**
	 * Ends thread-bound work: it closes the single-node connection left by watch, multi or zscan
	 * and clears that slot. The sharded zscan slot is not touched.
	 */
	@Override
	public void shutdown() {
		Jedis jds = threadLocal.get();
		this.shutdown(jds, null);
		threadLocal.remove();
	}

	/**
	 * Watches raw keys, not passed through combineKey, on the thread-bound connection, borrowing
	 * and binding one first if needed. It returns Redis's reply, or null when no single-node
	 * connection could be obtained or the first attempt failed.
	 */
	@Override
	public String watch(String... key) {
		Jedis jds = threadLocal.get();
		if (jds == null) {
			try {
				jds = getJedis();
				if (jds != null) {
					threadLocal.set(jds);
					return jds.watch(key);
				} else {
					logger.error("获取不到redis连接");
				}
			} catch (Exception e) {
				logger.error("watch出错", e);
			}
			return null;
		} else {
			// When a connection is already bound, errors are not caught here and reach the caller.
			return jds.watch(key);
		}
	}

	/**
	 * Clears watches on the bound connection but leaves it bound; shutdown() is still needed to
	 * release it.
	 */
	@Override
	public void unwatch() {
		Jedis jds = threadLocal.get();
		if (jds != null) {
			jds.unwatch();
		}
	}

	/**
	 * Converts Long scores to Double for ZADD and keeps the member names. A null or empty map
	 * gives an empty map.
	 */
	private Map<String, Double> getMap(Map<String, Long> scoreMembers) {
		Map<String, Double> map = new HashMap<String, Double>();
		if (!CollectionUtils.isEmpty(scoreMembers)) {
			for (Entry<String, Long> m : scoreMembers.entrySet()) {
				map.put(m.getKey(), m.getValue().doubleValue());
			}
		}
		return map;
	}

	/**
	 * Turns score/member tuples into a map from rounded score to member; LinkedHashMap keeps the
	 * order in which the tuples were iterated. A null set throws NullPointerException, which each
	 * caller's catch block turns into its error result.
	 */
	private static Map<Long, String> getMap(Set<Tuple> list) {
		Map<Long, String> map = new LinkedHashMap<Long, String>();
		for (Tuple tuple : list) {
			map.put(Math.round(tuple.getScore()), tuple.getElement());
		}
		return map;
	}

	/**
	 * Runs KEYS with the same pattern on each shard and combines the results; the HashSet drops
	 * any name seen twice.
	 */
	public Set<String> getKeys(String pattern, ShardedJedis shardedJedis) {
		Set<String> list = new HashSet<String>();
		Collection<Jedis> allShards = shardedJedis.getAllShards();
		for (Jedis jedis : allShards) {
			Set<String> keys = jedis.keys(pattern);
			list.addAll(keys);
		}
		return list;
	}

	/**
	 * Runs KEYS on every node the cluster client currently knows, each through a connection
	 * borrowed from that node's pool and closed in finally. A node that fails is logged and
	 * skipped, so the result may be partial. Names seen on more than one node appear once. The
	 * pattern is used as given, so callers pass one that is already combined.
	 */
	@Override
	public Set<String> getKeys(String pattern) {
		logger.debug("Start getting keys...");
		Set<String> keys = new HashSet<String>();
		Map<String, JedisPool> clusterNodes = jedisCluster.getClusterNodes();
		for (String k : clusterNodes.keySet()) {
			logger.debug("Getting keys from: {}", k);
			JedisPool jp = clusterNodes.get(k);
			// getResource sits outside the try, so a node whose pool cannot supply a connection
			// throws out of the loop to the caller.
			Jedis connection = jp.getResource();
			try {
				keys.addAll(connection.keys(pattern));
			} catch (Exception e) {
				logger.error("Getting keys error: ", e);
			} finally {
				logger.debug("Connection closed.");
				connection.close();// 用完一定要close这个链接！！！
			}
		}
		logger.debug("Keys gotten!");
		return keys;
	}

	/**
	 * Uses the group returned by getGroup().
	 */
	@Override
	public Map<String, String> hgetAll(String key) {
		return hgetAll(getGroup(), key);
	}

	/**
	 * Reads the whole hash. try-with-resources closes whichever of the two connections was
	 * borrowed; Java skips closing a null resource, so the unused one needs no check. The result
	 * is null on failure or with no client configured.
	 */
	@Override
	public Map<String, String> hgetAll(String group, String key) {
		logger.debug("start to hgetall---------");
		String combineKey = combineKey(group, key);
		// content is declared before the try so it is still in scope for the return after the try
		// ends.
		Map<String, String> content = null;// 发现这行不能放在下边的try里面

		try (Jedis jds = getJedis(); ShardedJedis shardedJedis = getShardedJedis()) {
			if (null != jds) {
				content = jds.hgetAll(combineKey);
			} else if (null != shardedJedis) {
				content = shardedJedis.hgetAll(combineKey);
			} else if (null != jedisCluster) {
				content = jedisCluster.hgetAll(combineKey);
			}
		} catch (Exception e) {
			logger.error("指定key：{}，hgetAll异常", key, e);
		}
		return content;
	}

	@Override
	public ScanResult<Entry<String, String>> hscan(String key, String cursor) {
		return hscan(getGroup(), key, cursor);
	}

	/**
	 * Returns one page of a hash scan. Unlike zscan, each call borrows and releases its own
	 * connection and the caller passes the cursor back in; Redis scan cursors do not depend on the
	 * connection. The result is null on failure.
	 */
	@Override
	public ScanResult<Entry<String, String>> hscan(String group, String key, String cursor) {
		logger.debug("start to hscan-------");
		String combineKey = combineKey(group, key);
		ScanResult<Entry<String, String>> content = null;// 发现这行不能放在下边的try里面

		try (Jedis jds = getJedis(); ShardedJedis shardedJedis = getShardedJedis()) {
			if (null != jds) {
				content = jds.hscan(combineKey, cursor);
			} else if (null != shardedJedis) {
				content = shardedJedis.hscan(combineKey, cursor);
			} else if (null != jedisCluster) {
				content = jedisCluster.hscan(combineKey, cursor);
			}
		} catch (Exception e) {
			logger.error("指定key:{}，hscan异常", combineKey, e);
		}
		return content;
	}

	@Override
	public List<String> hmget(String key, String[] fields) {
		return hmget(getGroup(), key, fields);
	}

	/**
	 * Returns the field values in the order of fields, with null for missing fields. The whole
	 * result is null on failure.
	 */
	@Override
	public List<String> hmget(String group, String key, String[] fields) {
		logger.debug("start to hmget return List<String>-----------------------");// 与下边的重载方法相比，后边那个方法多了字节转换的过程，所以想要送到前台转换后的东西，就调用后面那个方法，只想看下
																					// 数据库里面的数据，就调用这里这个，就不需要转换了。
		String combineKey = combineKey(group, key);
		List<String> content = null;

		try (Jedis jds = getJedis(); ShardedJedis shardedJedis = getShardedJedis()) {
			if (null != jds) {
				content = jds.hmget(combineKey, fields);
			} else if (null != shardedJedis) {
				content = shardedJedis.hmget(combineKey, fields);
			} else if (null != jedisCluster) {
				content = jedisCluster.hmget(combineKey, fields);
			}
		} catch (Exception e) {
			logger.error("指定key:{}，hmget异常", combineKey, e);
		}
		return content;
	}

	@Override
	public <T> Map<String, T> hmget(String key, String[] fields, Class<T> clazz) {
		return hmget(getGroup(), key, fields, clazz);
	}

	/**
	 * Returns a map from each requested field to its decoded value, or to null when the field is
	 * missing or empty. fields[i] is paired with the i-th reply, relying on HMGET answering in
	 * request order. A duplicated field name keeps one entry. On failure the error is logged and
	 * the map is returned with whatever it held so far.
	 */
	@Override
	public <T> Map<String, T> hmget(String group, String key, String[] fields, Class<T> clazz) {
		logger.debug("start to hmget return Map<String, T>-----------------------");
		String combineKey = combineKey(group, key);
		List<String> content = null;
		Map<String, T> response = new HashMap<>();

		try (Jedis jds = getJedis(); ShardedJedis shardedJedis = getShardedJedis()) {
			if (null != jds) {
				content = jds.hmget(combineKey, fields);
			} else if (null != shardedJedis) {
				content = shardedJedis.hmget(combineKey, fields);
			} else if (null != jedisCluster) {
				content = jedisCluster.hmget(combineKey, fields);
			}
			if (null != fields && fields.length > 0 && !CollectionUtils.isEmpty(content)) {
				for (int i = 0; i < fields.length; i++) {
					response.put(fields[i],
							StringUtils.isNotEmpty(content.get(i)) ? JacksonUtil.readValue(content.get(i), clazz) : null);
				}
			}
		} catch (Exception e) {
			logger.error("指定key:{}，hmget异常", combineKey, e);
		}
		return response;
	}

	@Override
	public <T> Map<String, List<T>> hmget(String key, String[] fields, TypeReference<List<T>> typeReference) {
		return hmget(getGroup(), key, fields, typeReference);
	}

	/**
	 * List-typed version of the decoding hmget, with the same positional pairing of fields and
	 * replies.
	 */
	@Override
	public <T> Map<String, List<T>> hmget(String group, String key, String[] fields,
			TypeReference<List<T>> typeReference) {
		logger.debug("start to hmget return Map<String, T>-----------------------");
		String combineKey = combineKey(group, key);
		List<String> content = null;
		Map<String, List<T>> response = new HashMap<>();

		try (Jedis jds = getJedis(); ShardedJedis shardedJedis = getShardedJedis()) {
			if (null != jds) {
				content = jds.hmget(combineKey, fields);
			} else if (null != shardedJedis) {
				content = shardedJedis.hmget(combineKey, fields);
			} else if (null != jedisCluster) {
				content = jedisCluster.hmget(combineKey, fields);
			}
			if (null != fields && fields.length > 0 && !CollectionUtils.isEmpty(content)) {
				for (int i = 0; i < fields.length; i++) {
					response.put(fields[i],
							StringUtils.isNotEmpty(content.get(i)) ? JacksonUtil.readValue(content.get(i), typeReference) : null);
				}
			}
		} catch (Exception e) {
			logger.error("指定key:{}，hmget异常", combineKey, e);
		}
		return response;
	}

	@Override
	public Set<String> hkeys(String key) {
		return hkeys(getGroup(), key);
	}

	/**
	 * Field names of the hash: an empty set for a missing key and null on failure.
	 */
	@Override
	public Set<String> hkeys(String group, String key) {
		logger.debug("start to hkeys------------------");
		String combineKey = combineKey(group, key);
		Set<String> content = null;

		try (Jedis jds = getJedis(); ShardedJedis shardedJedis = getShardedJedis()) {
			if (null != jds) {
				content = jds.hkeys(combineKey);
			} else if (null != shardedJedis) {
				content = shardedJedis.hkeys(combineKey);
			} else if (null != jedisCluster) {
				content = jedisCluster.hkeys(combineKey);
			}
		} catch (Exception e) {
			logger.error("指定key:{}，hkeys异常", combineKey, e);
		}
		return content;
	}

	/**
	 * Remaining TTL in seconds from the TTL command: -1 means the key has no expiry and -2 that it
	 * does not exist. A failure, or no client configured, gives 0, the same value as a key about
	 * to expire.
	 */
	@Override
	public long getToLiveTime(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		long result = 0l;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.ttl(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.ttl(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.ttl(combineKey);
			}
		} catch (Exception e) {
			logger.error("设置过期时间出错: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Subscribes the processor, adapted by ListenerConver, to one combined channel. SUBSCRIBE
	 * blocks the calling thread until the listener unsubscribes; the borrowed connection is held
	 * for that whole time and released afterwards. Sharded mode is refused through the catch, and
	 * failures are logged rather than thrown.
	 */
	@Override
	public void subscribe(String group, String channel, IRedisSubProcessor<String> processor) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineChannel = combineKey(group, channel);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				jds.subscribe(ListenerConver.conver(processor), combineChannel);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				jedisCluster.subscribe(ListenerConver.conver(processor), combineChannel);
			}
		} catch (Exception e) {
			logger.error("订阅消息异常: channel={}", combineChannel, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Publishes the message text as given, without JSON encoding, on the combined channel; the
	 * subscriber count Redis returns is discarded.
	 */
	@Override
	public void publish(String group, String channel, String message) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineChannel = combineKey(group, channel);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				jds.publish(combineChannel, message);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				jedisCluster.publish(combineChannel, message);
			}
		} catch (Exception e) {
			logger.error("发布消息异常: channel={}", combineChannel, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Writes the key/value array built by combineKeyValues with one MSET; values are not
	 * JSON-encoded. It returns true on OK; sharded mode and failures give false.
	 */
	@Override
	public boolean mset(String group, Map<String, String> dataMap) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = "";
		boolean flag = false;
		String[] combineKeysvalues = combineKeyValues(group, dataMap);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.mset(combineKeysvalues);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.mset(combineKeysvalues);
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("mset异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	/**
	 * Uses the inherited group field.
	 */
	@Override
	public boolean hmset(String key, Map<String, String> dataMap) {
		return hmset(group, key, dataMap);
	}

	/**
	 * Writes every map entry as a hash field with one HMSET. Strings are stored unchanged and the
	 * TTL is not touched. It returns true on OK.
	 */
	@Override
	public boolean hmset(String group, String key, Map<String, String> dataMap) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = "";
		boolean flag = false;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hmset(combineKey, dataMap);
			} else if (shardedJedis != null) {
				result = shardedJedis.hmset(combineKey, dataMap);
			} else if (jedisCluster != null) {
				result = jedisCluster.hmset(combineKey, dataMap);
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("mset异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	/**
	 * Adds elements to a HyperLogLog.
	 */
	@Override
	public boolean pfadd(String group, String key, String[] elements) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		long result = 0l;
		boolean flag = false;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.pfadd(combineKey, elements);
			} else if (shardedJedis != null) {
				result = shardedJedis.pfadd(combineKey, elements);
			} else if (jedisCluster != null) {
				result = jedisCluster.pfadd(combineKey, elements);
			}

			// Redis replies 1 only when the estimate changed, so adding elements that are already
			// counted gives false.
			if (result == 1) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("pfadd异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	/**
	 * Approximate number of distinct elements; 0 on failure.
	 */
	@Override
	public long pfcount(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.pfcount(combineKey);
			} else if (shardedJedis != null) {
				return shardedJedis.pfcount(combineKey);
			} else if (jedisCluster != null) {
				return jedisCluster.pfcount(combineKey);
			}
		} catch (Exception e) {
			logger.error("pfcount异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return 0;
	}

	/**
	 * Counts over the union of several HyperLogLogs without changing them. Sharded mode is refused
	 * and yields 0.
	 */
	@Override
	public long pfcount(String group, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				return jds.pfcount(combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				return jedisCluster.pfcount(combineKeys);
			}
		} catch (Exception e) {
			logger.error("pfcount异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return 0;
	}

	/**
	 * Merges the source HyperLogLogs into destKey; all keys are combined with the same group. It
	 * returns true on OK, and false in sharded mode or on failure.
	 */
	@Override
	public boolean pfmerge(String group, String destKey, String[] sourceKeys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String combineDestKey = combineKey(group, destKey);
		String[] combineSourceKeys = combineKeys(group, sourceKeys);
		String result = "";
		boolean flag = false;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.pfmerge(combineDestKey, combineSourceKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.pfmerge(combineDestKey, combineSourceKeys);
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("pfmerge异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	/**
	 * Listens for key-expiry notifications of the configured database and blocks like subscribe.
	 * Redis publishes these events only when its notify-keyspace-events setting enables them.
	 */
	@Override
	public void subscribeKeyExpiredEvent(IRedisSubProcessor<String> processor) {
		// dbIndex 2 gives the group "__keyevent@2__" with the channel "expired"; the channel
		// actually subscribed is whatever combineKey builds from those two parts.
		String group = String.format( "__keyevent@%d__",this.dbIndex);
		this.subscribe(group, "expired", processor);
	}

	/**
	 * Uses the inherited group field.
	 */
	@Override
	public boolean exists(String key) {
		return exists(group, key);
	}

	/**
	 * Returns false both for a missing key and after a failure.
	 */
	@Override
	public boolean exists(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		boolean flag = false;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				flag = jds.exists(combineKey);
			} else if (shardedJedis != null) {
				flag = shardedJedis.exists(combineKey);
			} else if (jedisCluster != null) {
				flag = jedisCluster.exists(combineKey);
			}
		} catch (Exception e) {
			logger.error("读取缓存出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	@Override
	public String type(String key) {
		return type(group, key);
	}

	/**
	 * Returns the Redis type name, such as string, list or hash, and "none" for a missing key. It
	 * returns "" on failure or with no client configured.
	 */
	@Override
	public String type(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String type = "";
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				type = jds.type(combineKey);
			} else if (shardedJedis != null) {
				type = shardedJedis.type(combineKey);
			} else if (jedisCluster != null) {
				type = jedisCluster.type(combineKey);
			}
		} catch (Exception e) {
			logger.error("读取缓存出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return type;
	}

	@Override
	public boolean rename(String oldKey, String newKey) {
		return rename(group, oldKey, newKey);
	}

	/**
	 * Renames within one group, overwriting newKey if it exists, and returns true on OK. A missing
	 * oldKey makes Redis reply with an error, which is logged and gives false. Sharded mode is
	 * refused.
	 */
	@Override
	public boolean rename(String group, String oldKey, String newKey) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = "";
		boolean flag = false;
		String oldCombineKey = combineKey(group, oldKey);
		String newCombineKey = combineKey(group, newKey);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.rename(oldCombineKey, newCombineKey);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.rename(oldCombineKey, newCombineKey);
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("rename异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	@Override
	public Long renamenx(String oldKey, String newKey) {
		return renamenx(group, oldKey, newKey);
	}

	/**
	 * Returns 1 when renamed and 0 when newKey already exists. It returns null on failure or in
	 * sharded mode.
	 */
	@Override
	public Long renamenx(String group, String oldKey, String newKey) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String oldCombineKey = combineKey(group, oldKey);
		String newCombineKey = combineKey(group, newKey);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.renamenx(oldCombineKey, newCombineKey);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.renamenx(oldCombineKey, newCombineKey);
			}
		} catch (Exception e) {
			logger.error("renamenx异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public String getrange(String key, long startOffset, long endOffset) {
		return getrange(group, key, startOffset, endOffset);
	}

	/**
	 * Substring of the stored text from startOffset to endOffset inclusive, with negative offsets
	 * counting from the end; "" on failure.
	 */
	@Override
	public String getrange(String group, String key, long startOffset, long endOffset) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = "";
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.getrange(combineKey, startOffset, endOffset);
			} else if (shardedJedis != null) {
				result = shardedJedis.getrange(combineKey, startOffset, endOffset);
			} else if (jedisCluster != null) {
				result = jedisCluster.getrange(combineKey, startOffset, endOffset);
			}
		} catch (Exception e) {
			logger.error("getrange异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Decrements the key in the inherited group and returns the new value. A missing key counts as
	 * 0, so the first call returns -1. The key is joined with the group field through the
	 * two-argument combineKey, not the one-argument form incr uses. No TTL is set, and the result
	 * is null on failure.
	 */
	@Override
	public Long decr(String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.decr(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.decr(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.decr(combineKey);
			}
		} catch (Exception e) {
			logger.error("decr异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Subtracts integer from the counter; 10 decremented by 3 returns 7. A missing key starts at
	 * 0, so decrBy 3 on it returns -3.
	 */
	@Override
	public Long decrBy(String key, long integer) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.decrBy(combineKey, integer);
			} else if (shardedJedis != null) {
				result = shardedJedis.decrBy(combineKey, integer);
			} else if (jedisCluster != null) {
				result = jedisCluster.decrBy(combineKey, integer);
			}
		} catch (Exception e) {
			logger.error("decrBy异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long strlen(String key) {
		return strlen(group, key);
	}

	/**
	 * Length of the stored string in bytes: 0 for a missing key, null on failure.
	 */
	@Override
	public Long strlen(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.strlen(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.strlen(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.strlen(combineKey);
			}
		} catch (Exception e) {
			logger.error("strlen异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Sets every pair only if none of the keys exists yet.
	 */
	@Override
	public boolean msetnx(String group, Map<String, String> dataMap) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = 0l;
		boolean flag = false;
		String[] combineKeysvalues = combineKeyValues(group, dataMap);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.msetnx(combineKeysvalues);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.msetnx(combineKeysvalues);
			}
			// Redis replies 1 when everything was written and 0 when nothing was, so true means
			// every pair was set.
			if (result == 1) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("msetnx异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	@Override
	public boolean msetnx(Map<String, String> dataMap) {
		return msetnx(group, dataMap);
	}

	/**
	 * Overwrites the stored string from offset onward and returns the new length. Redis pads with
	 * zero bytes when offset lies past the end.
	 */
	@Override
	public Long setrange(String group, String key, long offset, String value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.setrange(combineKey, offset, value);
			} else if (shardedJedis != null) {
				result = shardedJedis.setrange(combineKey, offset, value);
			} else if (jedisCluster != null) {
				result = jedisCluster.setrange(combineKey, offset, value);
			}
		} catch (Exception e) {
			logger.error("setrange异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long setrange(String key, long offset, String value) {
		return setrange(group, key, offset, value);
	}

	/**
	 * Appends the text to the stored string, creating it when absent, and returns the new length.
	 */
	@Override
	public Long append(String group, String key, String value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.append(combineKey, value);
			} else if (shardedJedis != null) {
				result = shardedJedis.append(combineKey, value);
			} else if (jedisCluster != null) {
				result = jedisCluster.append(combineKey, value);
			}
		} catch (Exception e) {
			logger.error("append异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long append(String key, String value) {
		return append(group, key, value);
	}

	/**
	 * Replaces the value and returns the previous one; null when there was none or on failure.
	 */
	@Override
	public String getSet(String group, String key, String value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.getSet(combineKey, value);
			} else if (shardedJedis != null) {
				result = shardedJedis.getSet(combineKey, value);
			} else if (jedisCluster != null) {
				result = jedisCluster.getSet(combineKey, value);
			}
		} catch (Exception e) {
			logger.error("getSet异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public String getSet(String key, String value) {
		return getSet(group, key, value);
	}

	/**
	 * Element at index, with negative indexes counting from the tail. It comes back as raw text,
	 * so JSON written by lpush is not decoded.
	 */
	@Override
	public String lindex(String group, String key, long index) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.lindex(combineKey, index);
			} else if (shardedJedis != null) {
				result = shardedJedis.lindex(combineKey, index);
			} else if (jedisCluster != null) {
				result = jedisCluster.lindex(combineKey, index);
			}
		} catch (Exception e) {
			logger.error("lindex异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public String lindex(String key, long index) {
		return lindex(group, key, index);
	}

	/**
	 * Moves the tail element of srckey to the head of dstkey, both in the inherited group, and
	 * returns the moved element. Sharded mode is refused.
	 */
	@Override
	public String rpoplpush(String srckey, String dstkey) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String srcCombineKey = combineKey(group, srckey);
		String dstCombineKey = combineKey(group, dstkey);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.rpoplpush(srcCombineKey, dstCombineKey);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.rpoplpush(srcCombineKey, dstCombineKey);
			}
		} catch (Exception e) {
			logger.error("rpoplpush异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Every entry of args is combined with the group before the single-node BLPOP. Sharded and
	 * cluster modes are refused through the catch and give null.
	 */
	@Override
	public List<String> blpop(String[] args) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String[] combineKey = combineKeys(group, args);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.blpop(combineKey);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				throw new RuntimeException("jedisCluster不支持该方法！");
			}
		} catch (Exception e) {
			logger.error("blpop异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Wraps a single key in an array for the timed blpop.
	 */
	@Override
	public List<String> blpop(int timeout, String key) {
		String[] keys = { key };
		return blpop(timeout, keys);
	}

	/**
	 * Blocks for up to timeout seconds, where 0 waits without limit, for an element from the first
	 * non-empty list. It returns the list name and the element, or null on timeout or failure. The
	 * pooled connection is held while waiting.
	 */
	@Override
	public List<String> blpop(int timeout, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.blpop(timeout, combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.blpop(timeout, combineKeys);
			}
		} catch (Exception e) {
			logger.error("blpop异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Tail-side counterpart of blpop(args). Every entry is combined with the group, and sharded
	 * and cluster modes are refused.
	 */
	@Override
	public List<String> brpop(String[] args) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String[] combineKey = combineKeys(group, args);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.brpop(combineKey);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				throw new RuntimeException("jedisCluster不支持该方法！");
			}
		} catch (Exception e) {
			logger.error("brpop异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Wraps a single key in an array for the timed brpop.
	 */
	@Override
	public List<String> brpop(int timeout, String key) {
		String[] keys = { key };
		return brpop(timeout, keys);
	}

	/**
	 * Tail-side counterpart of the timed blpop, with the same blocking and null-on-timeout
	 * behaviour.
	 */
	@Override
	public List<String> brpop(int timeout, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.brpop(timeout, combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.brpop(timeout, combineKeys);
			}
		} catch (Exception e) {
			logger.error("brpop异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Blocking form of rpoplpush. It waits up to timeout seconds for srckey to have an element,
	 * then moves it to dstkey and returns it; null on timeout.
	 */
	@Override
	public String brpoplpush(String source, String destination, int timeout) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String srcCombineKey = combineKey(group, source);
		String dstCombineKey = combineKey(group, destination);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.brpoplpush(srcCombineKey, dstCombineKey, timeout);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.brpoplpush(srcCombineKey, dstCombineKey, timeout);
			}
		} catch (Exception e) {
			logger.error("brpoplpush异常: ", e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Removes elements equal to value. A count above 0 scans from the head, below 0 from the tail,
	 * and 0 removes every match; count 2 removes the first two matches. value is compared as
	 * given, so elements stored as JSON need their JSON text.
	 */
	@Override
	public Long lrem(String group, String key, long count, String value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.lrem(combineKey, count, value);
			} else if (shardedJedis != null) {
				result = shardedJedis.lrem(combineKey, count, value);
			} else if (jedisCluster != null) {
				result = jedisCluster.lrem(combineKey, count, value);
			}
		} catch (Exception e) {
			logger.error("lrem异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long lrem(String key, long count, String value) {
		return lrem(group, key, count, value);
	}

	/**
	 * List length: 0 for a missing key, null on failure.
	 */
	@Override
	public Long llen(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.llen(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.llen(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.llen(combineKey);
			}
		} catch (Exception e) {
			logger.error("llen异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long llen(String key) {
		return llen(group, key);
	}

	/**
	 * Keeps only indexes start to end inclusive; 0 and 99 keep the first 100 elements. It returns
	 * true on OK.
	 */
	@Override
	public boolean ltrim(String group, String key, long start, long end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = "";
		boolean flag = false;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.ltrim(combineKey, start, end);
			} else if (shardedJedis != null) {
				result = shardedJedis.ltrim(combineKey, start, end);
			} else if (jedisCluster != null) {
				result = jedisCluster.ltrim(combineKey, start, end);
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("ltrim异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	@Override
	public boolean ltrim(String key, long start, long end) {
		return ltrim(group, key, start, end);
	}

	/**
	 * Removes and returns the head element as raw text; null when the list is empty or missing.
	 */
	@Override
	public String lpop(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.lpop(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.lpop(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.lpop(combineKey);
			}
		} catch (Exception e) {
			logger.error("lpop异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public String lpop(String key) {
		return lpop(group, key);
	}

	/**
	 * Removes and returns the tail element as raw text; null when the list is empty or missing.
	 */
	@Override
	public String rpop(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.rpop(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.rpop(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.rpop(combineKey);
			}
		} catch (Exception e) {
			logger.error("rpop异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public String rpop(String key) {
		return rpop(group, key);
	}

	/**
	 * The overloads without seconds pass 0, which leaves the TTL unchanged.
	 */
	@Override
	public <T> Long lpushx(String key, List<T> valueList) {
		return lpushx(group, key, valueList, 0);
	}

	@Override
	public <T> Long lpushx(String key, List<T> valueList, int seconds) {
		return lpushx(group, key, valueList, seconds);
	}

	@Override
	public <T> Long lpushx(String group, String key, List<T> valueList) {
		return lpushx(group, key, valueList, 0);
	}

	/**
	 * Pushes the JSON-encoded elements at the head only if the list already exists, returning the
	 * new length, or 0 when the list is missing. When seconds is positive, the EXPIRE that follows
	 * is sent either way and has no effect on a missing key. Null or empty input returns null
	 * before any connection is borrowed.
	 */
	@Override
	public <T> Long lpushx(String group, String key, List<T> valueList, int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			if (valueList == null || valueList.isEmpty()) {
				return result;
			}
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				String[] obj = getList(valueList);
				result = jds.lpushx(combineKey, obj);
				expire(seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				String[] obj = getList(valueList);
				result = shardedJedis.lpushx(combineKey, obj);
				expire(seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				String[] obj = getList(valueList);
				result = jedisCluster.lpushx(combineKey, obj);
				expire(seconds, jedisCluster, combineKey);
			}
		} catch (Exception e) {
			logger.error("REDIS队列lpushx 顺序存储出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public <T> Long rpushx(String key, List<T> valueList) {
		return rpushx(group, key, valueList, 0);
	}

	@Override
	public <T> Long rpushx(String key, List<T> valueList, int seconds) {
		return rpushx(group, key, valueList, seconds);
	}

	@Override
	public <T> Long rpushx(String group, String key, List<T> valueList) {
		return rpushx(group, key, valueList, 0);
	}

	/**
	 * Tail-side counterpart of lpushx, with the same existence rule, TTL handling and null result
	 * for empty input.
	 */
	@Override
	public <T> Long rpushx(String group, String key, List<T> valueList, int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			if (valueList == null || valueList.isEmpty()) {
				return result;
			}
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				String[] obj = getList(valueList);
				result = jds.rpushx(combineKey, obj);
				expire(seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				String[] obj = getList(valueList);
				result = shardedJedis.rpushx(combineKey, obj);
				expire(seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				String[] obj = getList(valueList);
				result = jedisCluster.rpushx(combineKey, obj);
				expire(seconds, jedisCluster, combineKey);
			}
		} catch (Exception e) {
			logger.error("REDIS队列rpushx 顺序存储出错: key={}", combineKey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Replaces the element at index with the JSON of value. It returns true on OK, and false when
	 * the index is out of range or the key is missing, since Redis reports both as errors.
	 */
	@Override
	public <T> boolean lset(String group, String key, long index, T value) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = "";
		boolean flag = false;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.lset(combineKey, index, JacksonUtil.toJson(value));
			} else if (shardedJedis != null) {
				result = shardedJedis.lset(combineKey, index, JacksonUtil.toJson(value));
			} else if (jedisCluster != null) {
				result = jedisCluster.lset(combineKey, index, JacksonUtil.toJson(value));
			}
			if ("OK".equalsIgnoreCase(result)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error("lset异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return flag;
	}

	@Override
	public <T> boolean lset(String key, long index, T value) {
		return lset(group, key, index, value);
	}

	/**
	 * Returns false for a missing field and also after a failure.
	 */
	@Override
	public Boolean hexists(String group, String key, String field) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Boolean result = false;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hexists(combineKey, field);
			} else if (shardedJedis != null) {
				result = shardedJedis.hexists(combineKey, field);
			} else if (jedisCluster != null) {
				result = jedisCluster.hexists(combineKey, field);
			}
		} catch (Exception e) {
			logger.error("hexists异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Boolean hexists(String key, String field) {
		return hexists(group, key, field);
	}

	/**
	 * Number of fields in the hash: 0 for a missing key, null on failure.
	 */
	@Override
	public Long hlen(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hlen(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.hlen(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.hlen(combineKey);
			}
		} catch (Exception e) {
			logger.error("hlen异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long hlen(String key) {
		return hlen(group, key);
	}

	/**
	 * Returns the raw values in Redis's internal order; JSON written by hset is not decoded.
	 */
	@Override
	public List<String> hvals(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hvals(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.hvals(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.hvals(combineKey);
			}
		} catch (Exception e) {
			logger.error("hvals异常: key={}", key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public List<String> hvals(String key) {
		return hvals(group, key);
	}

	/**
	 * The overloads without seconds pass 0, so the TTL is left unchanged.
	 */
	@Override
	public <T> Long hsetnx(String key, String field, T value) {
		return hsetnx(group, key, field, value, 0);
	}

	@Override
	public <T> Long hsetnx(String key, String field, T value, int seconds) {
		return hsetnx(group, key, field, value, seconds);
	}

	@Override
	public <T> Long hsetnx(String group, String key, String field, T value) {
		return hsetnx(group, key, field, value, 0);
	}

	/**
	 * Writes the field as JSON only when it does not exist yet, returning 1 when written and 0
	 * when it already existed.
	 */
	@Override
	public <T> Long hsetnx(String group, String key, String field, T value, int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		String jsonValue = JacksonUtil.toJson(value);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.hsetnx(combineKey, field, jsonValue);
				// The TTL of the whole hash is reset whenever seconds is positive, even when
				// nothing was written.
				expire(seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.hsetnx(combineKey, field, jsonValue);
				expire(seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.hsetnx(combineKey, field, jsonValue);
				expire(seconds, jedisCluster, combineKey);
			}
		} catch (Exception e) {
			logger.error("设置map元素数据出错: group={}, key={}, value={}", group, key, jsonValue, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public <T> Long sadd(String key, List<T> members) {
		return sadd(group, key, members, 0);
	}

	@Override
	public <T> Long sadd(String key, List<T> members, int seconds) {
		return sadd(group, key, members, seconds);
	}

	@Override
	public <T> Long sadd(String group, String key, List<T> members) {
		return sadd(group, key, members, 0);
	}

	/**
	 * Adds JSON-encoded members and returns how many were new; members already present count 0.
	 * srem, sismember and smove send their strings unchanged, so to match they need the same text
	 * that toJson produced. Null or empty input returns null without borrowing a connection.
	 */
	@Override
	public <T> Long sadd(String group, String key, List<T> members, int seconds) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			if (CollectionUtils.isEmpty(members)) {
				return result;
			}
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				String[] obj = getList(members);
				result = jds.sadd(combineKey, obj);
				expire(seconds, jds, combineKey);
			} else if (shardedJedis != null) {
				String[] obj = getList(members);
				result = shardedJedis.sadd(combineKey, obj);
				expire(seconds, shardedJedis, combineKey);
			} else if (jedisCluster != null) {
				String[] obj = getList(members);
				result = jedisCluster.sadd(combineKey, obj);
				expire(seconds, jedisCluster, combineKey);
			}
		} catch (Exception e) {
			logger.error("sadd出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Set<String> smembers(String key) {
		return smembers(group, key);
	}

	/**
	 * Returns the raw member strings without decoding; an empty set for a missing key, null on
	 * failure.
	 */
	@Override
	public Set<String> smembers(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.smembers(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.smembers(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.smembers(combineKey);
			}
		} catch (Exception e) {
			logger.error("smembers出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long srem(String key, String[] members) {
		return srem(group, key, members);
	}

	/**
	 * Returns the number of members actually removed, with members compared as given.
	 */
	@Override
	public Long srem(String group, String key, String[] members) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.srem(combineKey, members);
			} else if (shardedJedis != null) {
				result = shardedJedis.srem(combineKey, members);
			} else if (jedisCluster != null) {
				result = jedisCluster.srem(combineKey, members);
			}
		} catch (Exception e) {
			logger.error("srem出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public String spop(String key) {
		return spop(group, key);
	}

	/**
	 * Removes and returns one random member; null when the set is empty or missing.
	 */
	@Override
	public String spop(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.spop(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.spop(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.spop(combineKey);
			}
		} catch (Exception e) {
			logger.error("spop出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Set<String> spop(String key, long count) {
		return spop(group, key, count);
	}

	/**
	 * Removes and returns up to count random members.
	 */
	@Override
	public Set<String> spop(String group, String key, long count) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.spop(combineKey, count);
			} else if (shardedJedis != null) {
				result = shardedJedis.spop(combineKey, count);
			} else if (jedisCluster != null) {
				result = jedisCluster.spop(combineKey, count);
			}
		} catch (Exception e) {
			logger.error("spop出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long smove(String srckey, String dstkey, String member) {
		return smove(group, srckey, dstkey, member);
	}

	/**
	 * Moves member from srckey to dstkey within one group. It returns 1 when moved and 0 when the
	 * member was not in the source. Sharded mode is refused.
	 */
	@Override
	public Long smove(String group, String srckey, String dstkey, String member) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineSrcKey = combineKey(group, srckey);
		String combineDstKey = combineKey(group, dstkey);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.smove(combineSrcKey, combineDstKey, member);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.smove(combineSrcKey, combineDstKey, member);
			}
		} catch (Exception e) {
			logger.error("smove出错: group={}, srckey={}, dstkey={}", group, srckey, dstkey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long scard(String key) {
		return scard(group, key);
	}

	/**
	 * Number of members: 0 for a missing key, null on failure.
	 */
	@Override
	public Long scard(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.scard(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.scard(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.scard(combineKey);
			}
		} catch (Exception e) {
			logger.error("scard出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Boolean sismember(String key, String member) {
		return sismember(group, key, member);
	}

	/**
	 * Returns null rather than false on failure, so callers must handle three outcomes.
	 */
	@Override
	public Boolean sismember(String group, String key, String member) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Boolean result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sismember(combineKey, member);
			} else if (shardedJedis != null) {
				result = shardedJedis.sismember(combineKey, member);
			} else if (jedisCluster != null) {
				result = jedisCluster.sismember(combineKey, member);
			}
		} catch (Exception e) {
			logger.error("sismember出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Set<String> sinter(String[] keys) {
		return sinter(group, keys);
	}

	/**
	 * Intersection of the combined sets, returned without being stored. Sharded mode is refused
	 * and gives null.
	 */
	@Override
	public Set<String> sinter(String group, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sinter(combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.sinter(combineKeys);
			}
		} catch (Exception e) {
			logger.error("sinter出错: group={}, keys={}", group, keys, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long sinterstore(String dstkey, String[] keys) {
		return sinterstore(group, dstkey, keys);
	}

	/**
	 * Stores the intersection in dstkey, combined with the same group and replacing what was
	 * there, and returns its size.
	 */
	@Override
	public Long sinterstore(String group, String dstkey, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sinterstore(combineKey(group, dstkey), combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.sinterstore(combineKey(group, dstkey), combineKeys);
			}
		} catch (Exception e) {
			logger.error("sinterstore出错: group={}, keys={}", group, keys, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Set<String> sunion(String[] keys) {
		return sunion(group, keys);
	}

	/**
	 * Union of the combined sets, returned without being stored; sharded mode gives null.
	 */
	@Override
	public Set<String> sunion(String group, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sunion(combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.sunion(combineKeys);
			}
		} catch (Exception e) {
			logger.error("sunion出错: group={}, keys={}", group, keys, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long sunionstore(String dstkey, String[] keys) {
		return sunionstore(group, dstkey, keys);
	}

	/**
	 * Stores the union in dstkey, replacing its previous value, and returns the size of the
	 * result.
	 */
	@Override
	public Long sunionstore(String group, String dstkey, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sunionstore(combineKey(group, dstkey), combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.sunionstore(combineKey(group, dstkey), combineKeys);
			}
		} catch (Exception e) {
			logger.error("sunionstore出错: group={}, keys={}", group, keys, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Set<String> sdiff(String[] keys) {
		return sdiff(group, keys);
	}

	/**
	 * Members of the first set that are absent from all later ones, so the order of keys matters:
	 * {a,b} minus {b} gives {a}.
	 */
	@Override
	public Set<String> sdiff(String group, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sdiff(combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.sdiff(combineKeys);
			}
		} catch (Exception e) {
			logger.error("sdiff出错: group={}, keys={}", group, keys, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long sdiffstore(String dstkey, String[] keys) {
		return sdiffstore(group, dstkey, keys);
	}

	/**
	 * Stores that difference in dstkey and returns its size; sharded mode gives null.
	 */
	@Override
	public Long sdiffstore(String group, String dstkey, String[] keys) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String[] combineKeys = combineKeys(group, keys);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sdiffstore(combineKey(group, dstkey), combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.sdiffstore(combineKey(group, dstkey), combineKeys);
			}
		} catch (Exception e) {
			logger.error("sdiffstore出错: group={}, keys={}", group, keys, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public String srandmember(String key) {
		return srandmember(group, key);
	}

	/**
	 * Returns one random member without removing it.
	 */
	@Override
	public String srandmember(String group, String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		String result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.srandmember(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.srandmember(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.srandmember(combineKey);
			}
		} catch (Exception e) {
			logger.error("srandmember出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public List<String> srandmember(String key, int count) {
		return srandmember(group, key, count);
	}

	/**
	 * A positive count gives up to count distinct members. A negative count may repeat members and
	 * returns exactly that many, taken as an absolute value.
	 */
	@Override
	public List<String> srandmember(String group, String key, int count) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.srandmember(combineKey, count);
			} else if (shardedJedis != null) {
				result = shardedJedis.srandmember(combineKey, count);
			} else if (jedisCluster != null) {
				result = jedisCluster.srandmember(combineKey, count);
			}
		} catch (Exception e) {
			logger.error("srandmember出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Double zincrby(String key, double score, String member) {
		return zincrby(group, key, score, member);
	}

	/**
	 * Adds score to the member's score, starting from 0 when the member is absent; 1.5 added to a
	 * score of 2 returns 3.5.
	 */
	@Override
	public Double zincrby(String group, String key, double score, String member) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Double result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zincrby(combineKey, score, member);
			} else if (shardedJedis != null) {
				result = shardedJedis.zincrby(combineKey, score, member);
			} else if (jedisCluster != null) {
				result = jedisCluster.zincrby(combineKey, score, member);
			}
		} catch (Exception e) {
			logger.error("zincrby出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long zrank(String key, String member) {
		return zrank(group, key, member);
	}

	/**
	 * Zero-based rank, lowest score first; null when the member is absent or on failure.
	 */
	@Override
	public Long zrank(String group, String key, String member) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrank(combineKey, member);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrank(combineKey, member);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrank(combineKey, member);
			}
		} catch (Exception e) {
			logger.error("zrank出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long zrevrank(String key, String member) {
		return zrevrank(group, key, member);
	}

	/**
	 * Zero-based rank, highest score first; null when the member is absent or on failure.
	 */
	@Override
	public Long zrevrank(String group, String key, String member) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrevrank(combineKey, member);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrevrank(combineKey, member);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrevrank(combineKey, member);
			}
		} catch (Exception e) {
			logger.error("zrevrank出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long zlexcount(String key, String min, String max) {
		return zlexcount(group, key, min, max);
	}

	/**
	 * Counts members in a lexicographic range such as "[a" to "(c". The count is meaningful when
	 * all members share one score.
	 */
	@Override
	public Long zlexcount(String group, String key, String min, String max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zlexcount(combineKey, min, max);
			} else if (shardedJedis != null) {
				result = shardedJedis.zlexcount(combineKey, min, max);
			} else if (jedisCluster != null) {
				result = jedisCluster.zlexcount(combineKey, min, max);
			}
		} catch (Exception e) {
			logger.error("zlexcount出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long zunionstore(String dstkey, String[] sets) {
		return zunionstore(group, dstkey, sets);
	}

	/**
	 * Stores the union of the source sets in dstkey, with the scores of shared members summed, and
	 * returns the size of the result. Sharded mode is refused.
	 */
	@Override
	public Long zunionstore(String group, String dstkey, String[] sets) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, dstkey);
		String[] combineKeys = combineKeys(group, sets);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zunionstore(combineKey, combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.zunionstore(combineKey, combineKeys);
			}
		} catch (Exception e) {
			logger.error("zunionstore出错: group={}, key={}", group, dstkey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long zremrangeByRank(String key, long start, long end) {
		return zremrangeByRank(group, key, start, end);
	}

	/**
	 * Removes members by rank range, inclusive; 0 and 9 drop the ten lowest-scored members.
	 */
	@Override
	public Long zremrangeByRank(String group, String key, long start, long end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zremrangeByRank(combineKey, start, end);
			} else if (shardedJedis != null) {
				result = shardedJedis.zremrangeByRank(combineKey, start, end);
			} else if (jedisCluster != null) {
				result = jedisCluster.zremrangeByRank(combineKey, start, end);
			}
		} catch (Exception e) {
			logger.error("zremrangeByRank出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	@Override
	public Long zinterstore(String dstkey, String[] sets) {
		return zinterstore(group, dstkey, sets);
	}

	/**
	 * Stores the intersection of the source sets in dstkey, with scores summed, and returns its
	 * size. Sharded mode is refused.
	 */
	@Override
	public Long zinterstore(String group, String dstkey, String[] sets) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, dstkey);
		String[] combineKeys = combineKeys(group, sets);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zinterstore(combineKey, combineKeys);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.zinterstore(combineKey, combineKeys);
			}
		} catch (Exception e) {
			logger.error("zinterstore出错: group={}, key={}", group, dstkey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Members with min <= score <= max, lowest first, in the inherited group; null on failure.
	 */
	@Override
	public Set<String> zrangeByScore(String key, double min, double max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrangeByScore(combineKey(group, key), min, max);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrangeByScore(combineKey(group, key), min, max);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrangeByScore(combineKey(group, key), min, max);
			}
		} catch (Exception e) {
			logger.error("zrangeByScore出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * String bounds accept "(" for exclusive bounds and "-inf" or "+inf".
	 */
	@Override
	public Set<String> zrangeByScore(String key, String min, String max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrangeByScore(combineKey(group, key), min, max);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrangeByScore(combineKey(group, key), min, max);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrangeByScore(combineKey(group, key), min, max);
			}
		} catch (Exception e) {
			logger.error("zrangeByScore出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * offset and count page through the matches; offset 20 with count 10 gives the third page of
	 * ten.
	 */
	@Override
	public Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrangeByScore(combineKey(group, key), min, max, offset, count);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrangeByScore(combineKey(group, key), min, max, offset, count);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrangeByScore(combineKey(group, key), min, max, offset, count);
			}
		} catch (Exception e) {
			logger.error("zrangeByScore出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Paged form with string bounds.
	 */
	@Override
	public Set<String> zrangeByScore(String key, String min, String max, int offset, int count) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrangeByScore(combineKey(group, key), min, max, offset, count);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrangeByScore(combineKey(group, key), min, max, offset, count);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrangeByScore(combineKey(group, key), min, max, offset, count);
			}
		} catch (Exception e) {
			logger.error("zrangeByScore出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Same score range, but the result goes through getMap, keyed by rounded score, so members
	 * sharing a rounded score keep only the last one. With no client the tuple set stays null,
	 * getMap throws, and the catch makes the result null.
	 */
	@Override
	public Map<Long, String> zrangeByScoreWithScores(String key, double min, double max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Map<Long, String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			Set<Tuple> tupleSet = null;
			if (jds != null) {
				tupleSet = jds.zrangeByScoreWithScores(combineKey(group, key), min, max);
			} else if (shardedJedis != null) {
				tupleSet = shardedJedis.zrangeByScoreWithScores(combineKey(group, key), min, max);
			} else if (jedisCluster != null) {
				tupleSet = jedisCluster.zrangeByScoreWithScores(combineKey(group, key), min, max);
			}
			result = getMap(tupleSet);
		} catch (Exception e) {
			logger.error("zrangeByScoreWithScores出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * String-bound version of zrangeByScoreWithScores; the same collapsing by rounded score
	 * applies.
	 */
	@Override
	public Map<Long, String> zrangeByScoreWithScores(String key, String min, String max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Map<Long, String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			Set<Tuple> tupleSet = null;
			if (jds != null) {
				tupleSet = jds.zrangeByScoreWithScores(combineKey(group, key), min, max);
			} else if (shardedJedis != null) {
				tupleSet = shardedJedis.zrangeByScoreWithScores(combineKey(group, key), min, max);
			} else if (jedisCluster != null) {
				tupleSet = jedisCluster.zrangeByScoreWithScores(combineKey(group, key), min, max);
			}
			result = getMap(tupleSet);
		} catch (Exception e) {
			logger.error("zrangeByScoreWithScores出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Paged version, where offset and count select a slice of the matches before they are turned
	 * into the map.
	 */
	@Override
	public Map<Long, String> zrangeByScoreWithScores(String key, double min, double max, int offset, int count) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Map<Long, String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			Set<Tuple> tupleSet = null;
			if (jds != null) {
				tupleSet = jds.zrangeByScoreWithScores(combineKey(group, key), min, max, offset, count);
			} else if (shardedJedis != null) {
				tupleSet = shardedJedis.zrangeByScoreWithScores(combineKey(group, key), min, max, offset, count);
			} else if (jedisCluster != null) {
				tupleSet = jedisCluster.zrangeByScoreWithScores(combineKey(group, key), min, max, offset, count);
			}
			result = getMap(tupleSet);
		} catch (Exception e) {
			logger.error("zrangeByScoreWithScores出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Paged version with string bounds.
	 */
	@Override
	public Map<Long, String> zrangeByScoreWithScores(String key, String min, String max, int offset, int count) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Map<Long, String> result = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			Set<Tuple> tupleSet = null;
			if (jds != null) {
				tupleSet = jds.zrangeByScoreWithScores(combineKey(group, key), min, max, offset, count);
			} else if (shardedJedis != null) {
				tupleSet = shardedJedis.zrangeByScoreWithScores(combineKey(group, key), min, max, offset, count);
			} else if (jedisCluster != null) {
				tupleSet = jedisCluster.zrangeByScoreWithScores(combineKey(group, key), min, max, offset, count);
			}
			result = getMap(tupleSet);
		} catch (Exception e) {
			logger.error("zrangeByScoreWithScores出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Removes members with start <= score <= end and returns how many were removed.
	 */
	@Override
	public Long zremrangeByScore(String key, double start, double end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zremrangeByScore(combineKey, start, end);
			} else if (shardedJedis != null) {
				result = shardedJedis.zremrangeByScore(combineKey, start, end);
			} else if (jedisCluster != null) {
				result = jedisCluster.zremrangeByScore(combineKey, start, end);
			}
		} catch (Exception e) {
			logger.error("zremrangeByScore出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * String bounds allow exclusive "(" forms and "-inf" or "+inf".
	 */
	@Override
	public Long zremrangeByScore(String key, String start, String end) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zremrangeByScore(combineKey, start, end);
			} else if (shardedJedis != null) {
				result = shardedJedis.zremrangeByScore(combineKey, start, end);
			} else if (jedisCluster != null) {
				result = jedisCluster.zremrangeByScore(combineKey, start, end);
			}
		} catch (Exception e) {
			logger.error("zremrangeByScore出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Members in a lexicographic range such as "[a" to "[c", intended for sets whose members share
	 * one score.
	 */
	@Override
	public Set<String> zrangeByLex(String key, String min, String max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrangeByLex(combineKey, min, max);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrangeByLex(combineKey, min, max);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrangeByLex(combineKey, min, max);
			}
		} catch (Exception e) {
			logger.error("zrangeByLex出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Paged lexicographic range using offset and count.
	 */
	@Override
	public Set<String> zrangeByLex(String key, String min, String max, int offset, int count) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Set<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zrangeByLex(combineKey, min, max, offset, count);
			} else if (shardedJedis != null) {
				result = shardedJedis.zrangeByLex(combineKey, min, max, offset, count);
			} else if (jedisCluster != null) {
				result = jedisCluster.zrangeByLex(combineKey, min, max, offset, count);
			}
		} catch (Exception e) {
			logger.error("zrangeByLex出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Removes the members in the lexicographic range and returns how many were removed.
	 */
	@Override
	public Long zremrangeByLex(String key, String min, String max) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.zremrangeByLex(combineKey, min, max);
			} else if (shardedJedis != null) {
				result = shardedJedis.zremrangeByLex(combineKey, min, max);
			} else if (jedisCluster != null) {
				result = jedisCluster.zremrangeByLex(combineKey, min, max);
			}
		} catch (Exception e) {
			logger.error("zremrangeByLex出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Pattern subscription. Unlike subscribe, the patterns are passed as given, without combining
	 * them with a group. The call blocks while subscribed, and sharded mode is refused.
	 */
	@Override
	public void psubscribe(IRedisSubProcessor<String> processor, String[] patterns) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				jds.psubscribe(ListenerConver.conver(processor), patterns);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				jedisCluster.psubscribe(ListenerConver.conver(processor), patterns);
			}
		} catch (Exception e) {
			logger.error("订阅消息异常: patterns={}", patterns, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
	}

	/**
	 * Adds one member at the given longitude and latitude, in that order; returns 1 when the
	 * member is new and 0 when its position was updated.
	 */
	@Override
	public Long geoadd(String key, double longitude, double latitude, String member) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.geoadd(combineKey, longitude, latitude, member);
			} else if (shardedJedis != null) {
				result = shardedJedis.geoadd(combineKey, longitude, latitude, member);
			} else if (jedisCluster != null) {
				result = jedisCluster.geoadd(combineKey, longitude, latitude, member);
			}
		} catch (Exception e) {
			logger.error("geoadd出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Batch form that adds every member with its coordinate and returns how many were new.
	 */
	@Override
	public Long geoadd(String key, Map<String, GeoCoordinate> memberCoordinateMap) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.geoadd(combineKey, memberCoordinateMap);
			} else if (shardedJedis != null) {
				result = shardedJedis.geoadd(combineKey, memberCoordinateMap);
			} else if (jedisCluster != null) {
				result = jedisCluster.geoadd(combineKey, memberCoordinateMap);
			}
		} catch (Exception e) {
			logger.error("geoadd出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Defaults to metres.
	 */
	@Override
	public Double geodist(String key, String member1, String member2) {
		return geodist(key, member1, member2, GeoUnit.M);
	}

	/**
	 * Distance between two members in unit; null when either member is missing or on failure.
	 */
	@Override
	public Double geodist(String key, String member1, String member2, GeoUnit unit) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Double result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.geodist(combineKey, member1, member2, unit);
			} else if (shardedJedis != null) {
				result = shardedJedis.geodist(combineKey, member1, member2, unit);
			} else if (jedisCluster != null) {
				result = jedisCluster.geodist(combineKey, member1, member2, unit);
			}
		} catch (Exception e) {
			logger.error("geodist出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Geohash strings of the members, with null entries for missing members.
	 */
	@Override
	public List<String> geohash(String key, String[] members) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.geohash(combineKey, members);
			} else if (shardedJedis != null) {
				result = shardedJedis.geohash(combineKey, members);
			} else if (jedisCluster != null) {
				result = jedisCluster.geohash(combineKey, members);
			}
		} catch (Exception e) {
			logger.error("geohash出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Longitude and latitude of each member, with null entries for missing members.
	 */
	@Override
	public List<GeoCoordinate> geopos(String key, String[] members) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<GeoCoordinate> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.geopos(combineKey, members);
			} else if (shardedJedis != null) {
				result = shardedJedis.geopos(combineKey, members);
			} else if (jedisCluster != null) {
				result = jedisCluster.geopos(combineKey, members);
			}
		} catch (Exception e) {
			logger.error("geopos出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Members within radius of the given point. Only member names are filled in, because no extra
	 * GEORADIUS options are passed.
	 */
	@Override
	public List<GeoRadiusResponse> georadius(String key, double longitude, double latitude, double radius,
			GeoUnit unit) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<GeoRadiusResponse> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.georadius(combineKey, longitude, latitude, radius, unit);
			} else if (shardedJedis != null) {
				result = shardedJedis.georadius(combineKey, longitude, latitude, radius, unit);
			} else if (jedisCluster != null) {
				result = jedisCluster.georadius(combineKey, longitude, latitude, radius, unit);
			}
		} catch (Exception e) {
			logger.error("georadius出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Members within radius of an existing member's position, in the given unit.
	 */
	@Override
	public List<GeoRadiusResponse> georadiusByMember(String key, String member, double radius, GeoUnit unit) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<GeoRadiusResponse> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.georadiusByMember(combineKey, member, radius, unit);
			} else if (shardedJedis != null) {
				result = shardedJedis.georadiusByMember(combineKey, member, radius, unit);
			} else if (jedisCluster != null) {
				result = jedisCluster.georadiusByMember(combineKey, member, radius, unit);
			}
		} catch (Exception e) {
			logger.error("georadiusByMember出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Makes the key expire at unixTime, given in seconds since the epoch; returns 1 when set and 0
	 * when the key does not exist.
	 */
	@Override
	public Long expireAt(String key, long unixTime) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.expireAt(combineKey, unixTime);
			} else if (shardedJedis != null) {
				result = shardedJedis.expireAt(combineKey, unixTime);
			} else if (jedisCluster != null) {
				result = jedisCluster.expireAt(combineKey, unixTime);
			}
		} catch (Exception e) {
			logger.error("expireAt出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Sorts list or set elements numerically and returns them. Elements that are not numbers make
	 * Redis reply with an error, which gives null.
	 */
	@Override
	public List<String> sort(String key) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		List<String> result = null;
		String combineKey = combineKey(group, key);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sort(combineKey);
			} else if (shardedJedis != null) {
				result = shardedJedis.sort(combineKey);
			} else if (jedisCluster != null) {
				result = jedisCluster.sort(combineKey);
			}
		} catch (Exception e) {
			logger.error("sort出错: group={}, key={}", group, key, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}

	/**
	 * Stores the sorted result in dstkey and returns the element count. Sharded mode is refused.
	 */
	@Override
	public Long sort(String key, String dstkey) {
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		Long result = null;
		String combineKey = combineKey(group, key);
		String combineDstKey = combineKey(group, dstkey);
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.sort(combineKey, combineDstKey);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持该方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.sort(combineKey, combineDstKey);
			}
		} catch (Exception e) {
			logger.error("sort出错: group={}, key={}, dstkey={}", group, key, dstkey, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}
	
	/**
	 * Runs a Lua script with keys and args passed as given, without combineKey, and returns
	 * Redis's reply as converted by Jedis. The result is null on failure or in sharded mode.
	 */
	@Override
	public Object eval(String script, List<String> keys, List<String> args) {

		Object result = null;
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			if (jds != null) {
				result = jds.eval(script, keys, args);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持eval方法！");
			} else if (jedisCluster != null) {
				result = jedisCluster.eval(script, keys, args);
			}
		} catch (Exception e) {
			logger.error("eval出错: script={}, keys={}, args={}", script, keys, args, e);
		} finally {
			shutdown(jds, shardedJedis);
		}
		return result;
	}
	
	/**
	 * Sliding-window limiter on one sorted set whose scores are millisecond timestamps. It drops
	 * entries older than period seconds, counts the rest, and admits the call only when fewer than
	 * maxCount remain. An admitted call is recorded under a random UUID, so calls in the same
	 * millisecond stay distinct. Example: with maxCount 3, period 10 and nowTs 1000000, scores up
	 * to 990000 are removed. If two entries survive, the call is recorded and true is returned; if
	 * three survive, false is returned and nothing is added.
	 */
	private static boolean periodLimit(String key, int maxCount, int period, long nowTs, JedisCommands jedis) {
		// period * 1000 is computed as an int before widening to long, so it stays exact only for
		// a period up to 2147483 seconds.
		jedis.zremrangeByScore(key, 0, nowTs - (period * 1000));
		Long zcard = jedis.zcard(key);

		// A null count is treated as a refusal.
		if (zcard != null && zcard < maxCount) {
			jedis.zadd(key, nowTs, UUID.randomUUID().toString());
			// The TTL is renewed to period seconds on each admitted call, so a window with no
			// admitted calls for period seconds disappears by itself.
			jedis.expire(key, period);

			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same algorithm through the cluster client. All four commands touch one key, so they route to
	 * the node that owns it.
	 */
	private static boolean periodLimit(String key, int maxCount, int period, long nowTs, JedisCluster jedis) {
		jedis.zremrangeByScore(key, 0, nowTs - (period * 1000));
		Long zcard = jedis.zcard(key);

		if (zcard != null && zcard < maxCount) {
			jedis.zadd(key, nowTs, UUID.randomUUID().toString());
			jedis.expire(key, period);

			return true;
		} else {
			return false;
		}
	}
	
	// maxCount 不能超过 20000
	@Override
	public boolean periodLimiting(String key, int maxCount, int period) {
		
		// This guard runs before the try, so its RuntimeException reaches the caller instead of
		// being logged.
		if (20000 < maxCount) {
			throw new RuntimeException("");
		}
		
		// Admission check for key, which is used as given without combineKey. It returns true when
		// fewer than maxCount calls were admitted in the last period seconds, and records this
		// call. Only single and cluster modes are served; sharded mode, no client and any failure
		// give false. The connection is released in finally.
		Jedis jds = null;
		ShardedJedis shardedJedis = null;
		
		try {
			jds = getJedis();
			shardedJedis = getShardedJedis();
			
			// The clock is read once here on the application host, so window boundaries follow
			// this machine's time rather than the Redis server's.
			long nowTs = System.currentTimeMillis();

			if (jds != null) {
				return periodLimit(key, maxCount, period, nowTs, jds);
			} else if (shardedJedis != null) {
				throw new RuntimeException("shardedJedis不支持periodLimiting！");
			} else if (jedisCluster != null) {
				// The node map is only checked for being non-empty; the limiter then runs through
				// the cluster client, which picks the node by key.
				Map<String, JedisPool> clusterNodes = jedisCluster.getClusterNodes();
				Iterator<JedisPool> iterator = clusterNodes.values().iterator();
				
				if (iterator.hasNext()) {
					return periodLimit(key, maxCount, period, nowTs, jedisCluster);
					
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			logger.error("periodLimiting出错: key={}, period={}, maxCount={}", key, period, maxCount, e);
			
			return false;
		} finally {
			shutdown(jds, shardedJedis);
		}
	}
			
}
