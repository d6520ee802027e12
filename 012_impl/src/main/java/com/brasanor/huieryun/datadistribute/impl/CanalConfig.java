/*
 * Holds the settings for one canal subscription and turns them into a connector. connectType is
 * resolved through CanalClientType.getByName on each read, and createConnectorByType picks a TCP
 * single-node, TCP cluster, RocketMQ or Kafka connector from that mode. It passes along the URL,
 * destination, group, batch size and flat-message flag. Setters fill the fields before the factory
 * is called, and the TCP modes use only connectUrl and destination.
 */
package com.brasanor.huieryun.datadistribute.impl;

import com.alibaba.otter.canal.client.CanalConnector;
import com.alibaba.otter.canal.client.CanalConnectors;
import com.alibaba.otter.canal.client.kafka.KafkaOffsetCanalConnector;
import com.alibaba.otter.canal.client.rocketmq.RocketMQCanalConnector;
import com.brasanor.vo.BaseVo;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;

/**
 * canal配置管理
 */
public class CanalConfig extends BaseVo {

	private static final long serialVersionUID = -1777721047422022031L;

	/**
	 * canal连接地址
	 */
	private String connectUrl;
	/**
	 * 要监听的实例（instance）
	 */
	private String destination;
	/**
	 * 连接模式
	 */
	private String connectType;
	/**
	 * 监听的表过滤规则
	 */
	private String tableFilterRegex;

	/**
	 * 消费组，用于 rocketmq、kafka、aliyunmq
	 */
	private String groupId;

	/**
	 * 批次大小，默认5120
	 */
	private int batchSize = 5 * 1024;

	/**
	 * 是否以扁平消息格式处理，默认否
	 */
	private boolean flatMessage;

	/**
	 * 设置阿里云RocketMQ账号的accessKey
	 */
	private String accessKey;

	/**
	 * 设置阿里云RocketMQ账号的secretKey
	 */
	private String secretKey;

	/**
	 * 分区标识
	 */
	private Integer partition;

	/**
	 * 标识是否为阿里云环境，默认否
	 */
	private boolean clound = false;

	/**
	 * 消费线程个数
	 */
	private int consumeThreadNums = Runtime.getRuntime().availableProcessors();

	public String getConnectUrl() {
		return connectUrl;
	}

	public void setConnectUrl(String connectUrl) {
		this.connectUrl = connectUrl;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public String getTableFilterRegex() {
		return tableFilterRegex;
	}

	public void setTableFilterRegex(String tableFilterRegex) {
		this.tableFilterRegex = tableFilterRegex;
	}

	public final String getGroupId() {
		return groupId;
	}

	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public final boolean isFlatMessage() {
		return flatMessage;
	}

	public final void setFlatMessage(boolean flatMessage) {
		this.flatMessage = flatMessage;
	}

	public final String getAccessKey() {
		return accessKey;
	}

	public final void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public final String getSecretKey() {
		return secretKey;
	}

	public final void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public final int getBatchSize() {
		return batchSize;
	}

	public final void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public final Integer getPartition() {
		return partition;
	}

	public final void setPartition(Integer partition) {
		this.partition = partition;
	}

	/**
	 * Returns null when connectType is null or names no mode; createConnectorByType turns that
	 * null into a RuntimeException.
	 */
	public CanalClientType getCanalClientType() {
		return CanalClientType.getByName(connectType);
	}

	public boolean isClound() {
		return clound;
	}

	public void setClound(boolean clound) {
		this.clound = clound;
	}

	public int getConsumeThreadNums() {
		return consumeThreadNums;
	}

	public void setConsumeThreadNums(int consumeThreadNums) {
		this.consumeThreadNums = consumeThreadNums;
	}

	/**
	 * 根据连接模式创建连接
	 */
	public CanalConnector createConnectorByType() {
		CanalClientType canalClientType = this.getCanalClientType();
		if (null == canalClientType) {
			throw new RuntimeException("can't find the connect type type connect type is " + connectType);
		}

		switch (canalClientType) {
		case SIMPLE:
            // connectUrl must be "host:port" here; e.g. "localhost:11111" gives host localhost and
            // port 11111, while a URL without a colon throws ArrayIndexOutOfBoundsException and a
            // non-numeric port throws NumberFormatException.
            String[] hostAndPort = connectUrl.split(":");
            // Username and password are passed as empty strings.
            return CanalConnectors.newSingleConnector(new InetSocketAddress(hostAndPort[0], Integer.valueOf(hostAndPort[1])), destination, "", "");
		case CLUSTER:
			return CanalConnectors.newClusterConnector(connectUrl, destination, "", "");
		case ROCKETMQ:
			// Caps the batch size at 1024 and writes the cap back to the field, so later
			// getBatchSize calls also see it; e.g. the default 5120 becomes 1024, while 500 stays
			// 500.
			if (batchSize >= 1024) {
				batchSize = 1024;
			}
			// With both keys non-blank, the credential constructor is used and the access channel
			// follows clound ("cloud" when true, otherwise "local"); otherwise the plain
			// constructor runs without keys.
			if (StringUtils.isNotBlank(accessKey) && StringUtils.isNotBlank(secretKey))
				return new RocketMQCanalConnector(connectUrl, destination, groupId, accessKey, secretKey, batchSize, flatMessage, false, null, clound ? "cloud" : "local");
			else
				return new RocketMQCanalConnector(connectUrl, destination, groupId, batchSize, flatMessage);
		case KAFKA:
			// The Kafka connector takes partition, which stays null unless set, and gets no batch
			// size, so the 1024 cap above does not apply.
			return new KafkaOffsetCanalConnector(connectUrl, destination, partition, groupId, flatMessage);
		// Always uses the cloud channel with the configured keys, and batchSize is passed without
		// the RocketMQ cap.
		case ALIYUNMQ:
			// canal 1.1.4: 阿里云RocketMQ即accessChannel为cloud的RocketMQCanalConnector
			return new RocketMQCanalConnector(connectUrl, destination, groupId, accessKey, secretKey, batchSize, flatMessage, false, null, "cloud");
		}

		// Reached only if a mode is added to the enum without a matching case above.
		throw new RuntimeException("can't find the connect type type connect type is " + connectType);
	}

}
