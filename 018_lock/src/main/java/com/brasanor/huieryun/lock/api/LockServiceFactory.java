/*
 * Builds an ILockService from a registry VO. It checks that the VO and its endpoints are present
 * and defaults the provider to redis. It then maps the provider name to an implementation class
 * name and loads that class by reflection. Finally it hands the VO and profile to the new instance
 * before returning it.
 */
package com.brasanor.huieryun.lock.api;

import com.brasanor.huieryun.lock.vo.LockRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lock service工厂
 *
 */
public class LockServiceFactory {

	private static final Logger logger = LoggerFactory.getLogger(LockServiceFactory.class);

	/**
	 * Lock service
	 * @param lockVo lock服务注册VO
	 * @return
	 */
	public static ILockService createLockService(LockRegistryVo lockVo) {
		// A null profile is passed through to initProfile as is.
		return createLockService(lockVo, null);
	}

	/**
	 * Lock service
	 * @param lockVo lock服务注册VO
	 * @param profile 配置(ex:dev、daily、sit、pre、prod)
	 * @return
	 */
	public static ILockService createLockService(LockRegistryVo lockVo, String profile) {
		logger.debug("Set lock provider as {}", lockVo);

		// A provider with no endpoints is rejected here, before any class is loaded.
		if (lockVo == null || lockVo.getEndpoints() == null) {
			throw new BusinessRuntimeException("Please registry lock service provider");
		}

		AbstractLockService lockService = null;

		if (lockVo.getProvider() == null) {
			logger.warn("Fallback to default lock service {} ", ILockService.LOCKSERVICE_REDIS);
			// This writes to the caller's VO, so anything that later reads its provider sees
			// redis.
			lockVo.setProvider(ILockService.LOCKSERVICE_REDIS);
		}

		String className = null;
		// Lowercasing lets values such as "Redis" or "ETCD" match the constants.
		switch (lockVo.getProvider().toLowerCase()) {
		// Redis
					case ILockService.LOCKSERVICE_REDIS:
						className = "com.brasanor.huieryun.lock.provider.redis.RedisLockService";
						break;
					case ILockService.LOCKSERVICE_ETCD:
						className = "com.brasanor.huieryun.lock.provider.etcd.EtcdLockService";
						break;
			default:
				break;
		}

		try {
			// Loading by name means only the chosen provider's class is resolved at run time. The
			// cast requires that class to extend AbstractLockService.
			lockService = (AbstractLockService)Class.forName(className).newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new BusinessRuntimeException("无法实例化分布式锁客户端提供类：" + className);
		} catch (ClassNotFoundException e) {
			throw new BusinessRuntimeException("无法加载分布式锁提客户端供类：" + className);
		}

		// Both init calls run before the service is returned, so the timeout getters have a VO to
		// read.
		lockService.init(lockVo);
		lockService.initProfile(profile);

		return lockService;

	}




}
