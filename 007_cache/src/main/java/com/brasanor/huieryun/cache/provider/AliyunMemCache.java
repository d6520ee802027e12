/*
 * Variant of the memcached provider that logs in with SASL PLAIN credentials taken from the
 * registry entry. init must run first. It lets the parent store the registry data, then builds the
 * auth descriptor. Each client created later by getMemcachedClient attaches that descriptor to its
 * binary-protocol connection.
 */
package com.brasanor.huieryun.cache.provider;

import com.brasanor.huieryun.cache.vo.CacheRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.auth.AuthDescriptor;
import net.spy.memcached.auth.PlainCallbackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunMemCache extends MemCached{
    private static final Logger logger = LoggerFactory.getLogger(MemCached.class);
    /**
     * Built once in init from the app id and secret. It is null until init runs, so a client built
     * before that would carry no credentials.
     */
    private AuthDescriptor ad;

    @Override
    public void init(String group,CacheRegistryVo cacheRegistryVo){
        super.init(group,cacheRegistryVo);
        ad = new AuthDescriptor(new String[]{"PLAIN"}, new PlainCallbackHandler(cacheRegistryVo.getAppId(), cacheRegistryVo.getAppSecret()));
    }
    @Override
    protected MemcachedClient getMemcachedClient() {
        MemcachedClient client = null;
        try {
            // Any failure here is rethrown wrapped together with its cause, whereas the parent
            // keeps only the message.
            client = new MemcachedClient(
                    new ConnectionFactoryBuilder()
                            .setProtocol(ConnectionFactoryBuilder.Protocol.BINARY)
                            .setAuthDescriptor(ad)
                            .build(),
                    AddrUtil.getAddresses(cacheRegistryVo.getAddresses()[0]));
            return client;
        } catch (Exception e) {
            logger.error("创建Memcached缓存实例出错: {}", cacheRegistryVo, e);
            throw new BusinessRuntimeException("创建Memcached缓存实例出错", e);
        }
    }
}
