/*
 * Builds and initializes a pooled Lettuce connection factory from a CacheRegistryVo, outside of
 * any Spring bean definition. Pool sizes, SSL and credentials come from the registry object. The
 * work mode picks a cluster, sentinel or standalone server configuration, and any mode other than
 * CLUSTER or SENTINEL is treated as standalone. The result is null when a cluster or sentinel mode
 * has no addresses.
 */
package com.brasanor.huieryun.cache.redis.config;

import com.brasanor.huieryun.cache.vo.CacheRegistryVo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceClientConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettucePoolingClientConfiguration;

/**
 * @description 创建redis连接工厂
 **/
public class RedisFactoryUtils {

    public static LettuceConnectionFactory getConnectionFactory(CacheRegistryVo cacheRegistryVo){
        //连接池默认配置
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        poolConfig.setMaxTotal(cacheRegistryVo.getMaxTotal());
        poolConfig.setMaxIdle(cacheRegistryVo.getMaxIdle());
        // Keeps at least one idle connection regardless of configuration.
        poolConfig.setMinIdle(1);
        poolConfig.setMaxWaitMillis(cacheRegistryVo.getMaxWaitMillis());
        LettuceClientConfiguration.LettuceClientConfigurationBuilder builder = LettucePoolingClientConfiguration.builder()
                .poolConfig(poolConfig);
        if (cacheRegistryVo.isSsl())
        {
            builder.useSsl();
        }
        LettuceClientConfiguration clientConfig = builder.build();
        LettuceConnectionFactory connectionFactory = null;
        // connectionFactory stays null in the CLUSTER and SENTINEL branches when addresses is
        // null, and the null check before initialization relies on that.
        switch (cacheRegistryVo.getWorkModelEnum()) {
            case CLUSTER:
                if(cacheRegistryVo.getAddresses() != null){
                    RedisClusterConfiguration cluster = new RedisClusterConfiguration(Arrays.asList(cacheRegistryVo.getAddresses()));
                    cluster.setPassword(RedisPassword.of(cacheRegistryVo.getAppSecret()));
                    connectionFactory = new LettuceConnectionFactory(cluster,clientConfig);
                }
                break;
            case SENTINEL:
                if(cacheRegistryVo.getAddresses() != null){
                    String master = cacheRegistryVo.getAddresses()[0];
                    if (master.startsWith("redis://"))
                    {
                        master = master.substring("redis://".length());
                    }
                    Set<String> sentinelHostAndPorts = new HashSet<>(cacheRegistryVo.getAddresses().length - 1);
                    for (int i = 1; i < cacheRegistryVo.getAddresses().length; i++) {
                        String address = cacheRegistryVo.getAddresses()[i];
                        if (address.startsWith("redis://"))
                        {
                            address = address.substring("redis://".length());
                        }
                        sentinelHostAndPorts.add(address);
                    }
                    RedisSentinelConfiguration sentinel = new RedisSentinelConfiguration(master, sentinelHostAndPorts);
                    sentinel.setPassword(RedisPassword.of(cacheRegistryVo.getAppSecret()));
                    // Only indexes above zero are set, so 0 and negative values keep the
                    // configuration's default database.
                    if (cacheRegistryVo.getDbIndex() > 0)
                    {
                        sentinel.setDatabase(cacheRegistryVo.getDbIndex());
                    }
                    connectionFactory = new LettuceConnectionFactory(sentinel,clientConfig);
                }
                break;
            default:
                // Integer.valueOf throws NumberFormatException when the port string is not
                // numeric.
                RedisStandaloneConfiguration standalone = new RedisStandaloneConfiguration(cacheRegistryVo.getHost(),Integer.valueOf(cacheRegistryVo.getPort()));
                if (cacheRegistryVo.getDbIndex() > 0)
                {
                    standalone.setDatabase(cacheRegistryVo.getDbIndex());
                }
                standalone.setPassword(RedisPassword.of(cacheRegistryVo.getAppSecret()));
                connectionFactory = new LettuceConnectionFactory(standalone,clientConfig);
        }
        if (connectionFactory != null) {
            // Creates the underlying Lettuce client. The factory is built with new rather than by
            // the container, so nothing else would run this initialization.
            connectionFactory.afterPropertiesSet();
        }
        return connectionFactory;
    }
}
