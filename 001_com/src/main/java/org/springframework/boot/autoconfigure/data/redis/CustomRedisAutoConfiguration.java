/*
 * Turns the cache registry settings into a primary RedisProperties bean, so the imported Lettuce
 * and Jedis connection configurations build their connection factory from those settings.
 * CubeCacheProperties, a CacheRegistryVo subclass bound from huieryun.cacheregistryvo with
 * config/redis.properties added as a property source, is registered here and can satisfy the
 * constructor dependency. The class is ordered before Spring Boot's RedisAutoConfiguration.
 */
package org.springframework.boot.autoconfigure.data.redis;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.brasanor.cube.starter.cache.CubeCacheProperties;
import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

import java.time.Duration;
import java.util.Arrays;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.PropertySource;

/**
 * <p>
 * redis 自动化配置
 * </p>
 *
 */
@EnableConfigurationProperties(value = {CubeCacheProperties.class})
@PropertySource("classpath:config/redis.properties")
@AutoConfigureBefore(value = RedisAutoConfiguration.class)
@Import({LettuceConnectionConfiguration.class, JedisConnectionConfiguration.class})
public class CustomRedisAutoConfiguration {

    private final CacheRegistryVo cacheRegistryVo;

    public CustomRedisAutoConfiguration(CacheRegistryVo cacheRegistryVo) {
        this.cacheRegistryVo = cacheRegistryVo;
    }

    // Skipped if a RedisProperties bean already exists. @Primary makes this one win when another
    // RedisProperties bean is added later.
    @Bean
    @Primary
    @ConditionalOnMissingBean
    public RedisProperties redisProperties() {
        RedisProperties redisProperties = new RedisProperties();
        switch (cacheRegistryVo.getWorkModelEnum()) {
            case SINGLE:
                // Host and port take precedence; otherwise the first address is used, split into
                // host and port when it ends in :digits. So cache.local:6380 gives host
                // cache.local and port 6380, and a bare cache.local gets port 6379. With neither
                // configured, startup fails.
                if(StrUtil.isNotBlank(cacheRegistryVo.getHost())&&StrUtil.isNotBlank(cacheRegistryVo.getPort())){
                    redisProperties.setHost(cacheRegistryVo.getHost());
                    redisProperties.setPort(Integer.parseInt(cacheRegistryVo.getPort()));
                } else if(ArrayUtil.isNotEmpty(cacheRegistryVo.getAddresses())){
                    String url = cacheRegistryVo.getAddresses()[0];
                    if(ReUtil.isMatch("^.+:\\d+$",url)){
                        String[] hostAndPort = url.split(":");
                        redisProperties.setHost(hostAndPort[0]);
                        redisProperties.setPort(Integer.parseInt(hostAndPort[1]));
                    }else{
                        redisProperties.setHost(url);
                        redisProperties.setPort(6379);
                    }
                } else {
                    throw new IllegalArgumentException("url或者host+port必须有一项配置！");
                }
                break;
            case CLUSTER:
                RedisProperties.Cluster cluster = new RedisProperties.Cluster();
                // Every address is passed as a cluster node.
                cluster.setNodes(Arrays.asList(cacheRegistryVo.getAddresses()));
                redisProperties.setCluster(cluster);
                break;
            case SENTINEL:
                RedisProperties.Sentinel sentinel = new RedisProperties.Sentinel();
                // The first address is the master name and the remaining addresses are the
                // sentinel nodes, so at least one address is required.
                sentinel.setMaster(cacheRegistryVo.getAddresses()[0]);
                sentinel.setNodes(Arrays.asList(cacheRegistryVo.getAddresses()).subList(1, cacheRegistryVo.getAddresses().length));
                sentinel.setPassword(cacheRegistryVo.getAppSecret());
                redisProperties.setSentinel(sentinel);
                break;
            // Other modes set no server location, leaving RedisProperties' own defaults.
            default:
                break;
        }
        // Username and password are copied only when non-blank, while database and SSL are always
        // copied.
        if(StrUtil.isNotBlank(cacheRegistryVo.getAppId())){
            redisProperties.setUsername(cacheRegistryVo.getAppId());
        }
        if(StrUtil.isNotBlank(cacheRegistryVo.getAppSecret())){
            redisProperties.setPassword(cacheRegistryVo.getAppSecret());
        }
        redisProperties.setDatabase(cacheRegistryVo.getDbIndex());
        redisProperties.setSsl(cacheRegistryVo.isSsl());
        RedisProperties.Pool pool;
        // Only a JEDIS value, in any letter case, selects Jedis; anything else, including blank,
        // selects Lettuce. The pool settings go to the chosen client's pool, with minimum idle
        // fixed at 1.
        if(StrUtil.isNotBlank(cacheRegistryVo.getRedisClientType())&&cacheRegistryVo.getRedisClientType().equalsIgnoreCase("JEDIS")){
            redisProperties.setClientType(RedisProperties.ClientType.JEDIS);
            pool = redisProperties.getJedis().getPool();
        }else {
            redisProperties.setClientType(RedisProperties.ClientType.LETTUCE);
            pool = redisProperties.getLettuce().getPool();
        }
        pool.setMaxActive(cacheRegistryVo.getMaxTotal());
        pool.setMaxIdle(cacheRegistryVo.getMaxIdle());
        pool.setMinIdle(1);
        pool.setMaxWait(Duration.ofMillis(cacheRegistryVo.getMaxWaitMillis()));
        return redisProperties;
    }
}
