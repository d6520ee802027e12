/*
 * Carries the settings for one cache registry: backend type, deployment mode, endpoints,
 * credentials, database index, SSL flag, pool limits and client kind. getWorkModelEnum turns the
 * free-text mode into a WorkModel.
 */
package com.brasanor.huieryun.cache.vo;

import com.brasanor.huieryun.cache.api.constants.WorkModel;
import com.brasanor.vo.BaseVo;

import java.util.Arrays;

/**
 * 缓存注册配置（huieryun.cacheregistryvo.*）
 */
public class CacheRegistryVo extends BaseVo {

	private static final long serialVersionUID = 4253375185386478461L;
	/** REDIS / ALIYUN_REDIS / MEMCACHED / ALIYUN_MEMCACHE */
	private String type;
	/** single / cluster / sentinel / sharding */
	private String workModel = WorkModel.SINGLE.getName();
	private String host;
	/**
	 * Kept as a string, with no parsing or range check here.
	 */
	private String port;
	/** host:port */
	private String[] addresses;
	/** 用户名（Redis ACL） */
	private String appId;
	/** 密码 */
	private String appSecret;
	/**
	 * 0 unless configured.
	 */
	private int dbIndex;
	private boolean ssl;
	/**
	 * Pool defaults are 8 total and 8 idle, with a maximum wait of 3000 ms.
	 */
	private int maxTotal = 8;
	private int maxIdle = 8;
	private long maxWaitMillis = 3000;
	/** JEDIS，其他为LETTUCE */
	private String redisClientType;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getWorkModel() {
		return workModel;
	}
	public void setWorkModel(String workModel) {
		// No validation happens here; an invalid mode only shows up later, when getWorkModelEnum
		// falls back to SINGLE.
		this.workModel = workModel;
	}
	/**
	 * 运行模式，未知时为单机
	 */
	public WorkModel getWorkModelEnum() {
		// Matching ignores case, so "Sentinel" gives SENTINEL, while null or an unrecognised value
		// such as "cluster2" falls back to SINGLE instead of failing.
		WorkModel model = WorkModel.getByName(workModel);
		return model == null ? WorkModel.SINGLE : model;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String[] getAddresses() {
		return addresses;
	}
	public void setAddresses(String[] addresses) {
		this.addresses = addresses;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppSecret() {
		return appSecret;
	}
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
	public int getDbIndex() {
		return dbIndex;
	}
	public void setDbIndex(int dbIndex) {
		this.dbIndex = dbIndex;
	}
	public boolean isSsl() {
		return ssl;
	}
	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}
	public int getMaxTotal() {
		return maxTotal;
	}
	public void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}
	public int getMaxIdle() {
		return maxIdle;
	}
	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}
	public long getMaxWaitMillis() {
		return maxWaitMillis;
	}
	public void setMaxWaitMillis(long maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
	}
	public String getRedisClientType() {
		return redisClientType;
	}
	public void setRedisClientType(String redisClientType) {
		this.redisClientType = redisClientType;
	}

	@Override
	public String toString() {
		// Lists every field except appSecret, and prints addresses through Arrays.toString, e.g.
		// [h1:6379, h2:6379].
		return "CacheRegistryVo{type='" + type + '\'' + ", workModel='" + workModel + '\'' + ", host='" + host + '\''
				+ ", port='" + port + '\'' + ", addresses=" + Arrays.toString(addresses) + ", appId='" + appId + '\''
				+ ", dbIndex=" + dbIndex + ", ssl=" + ssl + ", maxTotal=" + maxTotal + ", maxIdle=" + maxIdle
				+ ", maxWaitMillis=" + maxWaitMillis + ", redisClientType='" + redisClientType + '\'' + '}';
	}
}
