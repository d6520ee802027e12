/*
 * Runs one background thread that pulls change batches from a canal connector and hands them to a
 * CanalEventHandler. A batch is acknowledged when the handler reports success and rolled back
 * otherwise. start builds the connector from CanalConfig and launches the thread; process
 * connects, subscribes and fetches over TCP or MQ until running turns false, reconnecting after
 * any exception. The volatile running flag is the stop signal shared between the caller of stop
 * and the consumer thread, and stop joins the thread before unsubscribing.
 */
package com.brasanor.huieryun.datadistribute.impl;

import com.alibaba.otter.canal.client.CanalConnector;
import com.alibaba.otter.canal.client.CanalMQConnector;
import com.alibaba.otter.canal.protocol.FlatMessage;
import com.alibaba.otter.canal.protocol.Message;
import com.alibaba.otter.canal.protocol.exception.CanalClientException;
import com.brasanor.huieryun.datadistribute.DataDistributeClient;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Value;

/**
 * canal实现
 */
public class CanalDataDistributeClient implements DataDistributeClient {

	private static final Logger logger = LoggerFactory.getLogger(CanalDataDistributeClient.class);
	/**
	 * Pause in milliseconds after an empty fetch or a failed cycle; the property replaces the 500
	 * default when Spring injects this field.
	 */
	@Value(value = "${huieryun.datadistribute.canal.sleep.time:500}")
	private Integer SLEEP_TIME = 500;
	private final CanalConfig canalConfig;
	private final CanalEventHandler canalEventHandler;
	private CanalConnector connector;
	private Thread thread;
	private volatile boolean running = false;
	/**
	 * Counts subscribe failures caused by ConnectException across all reconnects; it is never
	 * reset, so five failures in total stop the client.
	 */
	private int retryCount = 0;

	/**
	 * @param canalConfig
	 * @param canalEventHandler
	 */
	public CanalDataDistributeClient(CanalConfig canalConfig, CanalEventHandler canalEventHandler) {
		this.canalConfig = canalConfig;
		this.canalEventHandler = canalEventHandler;
	}

	/**
	 * Catches Throwables that escape process, such as an Error or an exception from disconnect in
	 * the finally block; the thread then ends and is not restarted.
	 */
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

		public void uncaughtException(Thread t, Throwable e) {
			logger.error("parse events has an error", e);
		}
	};

	@Override
	public void start() {
		String connectUrl = canalConfig.getConnectUrl();
		String destination = canalConfig.getDestination();
		logger.info("dataDistribute client is begin, use canal, connecturl [{}] destiantion [{}], tableFilterRegex [{}]", connectUrl, destination, canalConfig.getTableFilterRegex());
		// Built once here and reused by every reconnect cycle in process.
		connector = canalConfig.createConnectorByType();
		thread = new Thread(new Runnable() {
			public void run() {
				process();
			}
		}, "CanalDataDistributeClient");

		thread.setUncaughtExceptionHandler(handler);
		// 先置running再启动线程，否则线程可能见到running为false而立即结束
		running = true;
		thread.start();
		logger.info("dataDistribute client is running, use canal, connecturl [{}] destiantion [{}]", connectUrl, destination);
	}

	/**
	 * canal数据变化消费
	 */
	private void process() {
		boolean result = false;
		CanalClientType canalClientType = canalConfig.getCanalClientType();
		// Each outer pass reconnects and resubscribes; an exception rolls back, logs and sleeps,
		// and the finally block disconnects before the next pass.
		while (running) {
			try {
				MDC.put("destination", canalConfig.getDestination());
				MDC.put("tableFilterRegex", canalConfig.getTableFilterRegex());
				subscribe(canalConfig);
				while (running) {
					result = false;
					// canalClientType cannot be null here, because start already threw for unknown
					// types.
					switch (canalClientType) {
					case SIMPLE:
					case CLUSTER:
						result = processTcpMessage();
						break;
					case ALIYUNMQ:
					case ROCKETMQ:
					case KAFKA:
						result = processMqMessage();
					default:
						break;
					}

					// Sleeps only after an empty fetch, so a busy stream is drained without delay;
					// a negative SLEEP_TIME or an interrupt ends the pause early without error.
					if (!result) {
						try {
							Thread.sleep(SLEEP_TIME);
						} catch (InterruptedException | IllegalArgumentException e) {

						}
					}
				}
			} catch (CanalClientException ce) {
                // Rolls back the unacknowledged batch so it is fetched again after reconnecting.
                connector.rollback();
                logger.error("process error!", ce);
                try { Thread.sleep(SLEEP_TIME); } catch (InterruptedException | IllegalArgumentException ie) { }
			} catch (Exception e) {
				connector.rollback();
				logger.error("process error!", e);
				try { Thread.sleep(SLEEP_TIME); } catch (InterruptedException | IllegalArgumentException ie) { }
			} finally {
				// Runs on every exit from the inner loop, stop included, so the next outer pass
				// starts with a fresh connect.
				connector.disconnect();
				MDC.remove("destination");
			}
		}
		logger.info("dataDistribute client is stop");
	}

	/**
	 * canal tcp数据消费
	 */
	private boolean processTcpMessage() {
		// Fetches up to batchSize entries without acknowledging; the batch stays pending until ack
		// or rollback.
		Message message = connector.getWithoutAck(canalConfig.getBatchSize());

		long batchId = message.getId();
		int size = message.getEntries().size();
		// An id of -1 with no entries means nothing was available; it is acknowledged and reported
		// as empty so process sleeps.
		if (batchId == -1 && size == 0) {
			connector.ack(batchId);
			return false;
		}

		// On SUCCESS only this batchId is acked; any other response rolls back so the entries are
		// delivered again.
		MessageResponse response = canalEventHandler.onEvent(message);
		// 消息处理ack或rollback
		if (response.equals(MessageResponse.SUCCESS)) {
			connector.ack(batchId);
		} else {
			connector.rollback();
		}
		return true;
	}

	/**
	 * canal mq数据消费
	 */
	private boolean processMqMessage() {
		// The three MQ modes get connectors from CanalConfig that implement CanalMQConnector, so
		// this cast holds for them.
		CanalMQConnector mqConnector = (CanalMQConnector) connector;
		MessageResponse response = null;
		if (canalConfig.isFlatMessage()) {
			// Polls with a zero timeout; an empty list is acknowledged and reported as empty so
			// process sleeps.
			List<FlatMessage> flatMessages = mqConnector.getFlatListWithoutAck(0L, TimeUnit.NANOSECONDS);
			if (flatMessages.isEmpty()) {
				mqConnector.ack();
				return false;
			}
			try {
				// A handler exception leaves response null, and the check below treats null as
				// failure and rolls back.
				response = canalEventHandler.onFlatMessageEvent(flatMessages);
			} catch (Exception e) {
				logger.error("execute onFlatMessageEvent cause ERROR", e);
			}
		} else {
			List<Message> messages = mqConnector.getListWithoutAck(0L, TimeUnit.NANOSECONDS);
			if (messages.isEmpty()) {
				mqConnector.ack();
				return false;
			}
			
			// Unlike the flat path, an exception here propagates to process, which rolls back and
			// reconnects.
			response = canalEventHandler.onMessagesEvent(messages);
		}
		// 消息处理ack或rollback
		if (null != response && response.getResultMsg().equals(MessageResponse.SUCCESS.getResultMsg())) {
			logger.info("ack");
			mqConnector.ack();
		} else {
			// 处理失败, 回滚数据
			logger.warn("RollBack--------");
			mqConnector.rollback();
		}
		return true;
	}

	/**
	 * 订阅
	 * @param canalConfig
	 */
	private void subscribe(CanalConfig canalConfig) {
		try {
			// After connecting, Kafka and blank filters subscribe without a filter; other modes
			// pass the regex.
			connector.connect();
			// 如果有表过滤配置且是非kafka实现则按过滤规则订阅
			if (StringUtils.isNoneBlank(canalConfig.getTableFilterRegex()) && !canalConfig.getCanalClientType().equals(CanalClientType.KAFKA))
				connector.subscribe(canalConfig.getTableFilterRegex());
			else
				connector.subscribe();
		} catch (CanalClientException ce) {
			logger.error("cannot connect to canal server", ce);
			// Only failures caused by ConnectException are retried, one second apart, by calling
			// subscribe again; other CanalClientExceptions are logged and swallowed, and process
			// moves on to its fetch loop.
			if (ce.getCause() instanceof ConnectException) {
				retryCount++;
				// 服务端连接失败时重试，累计失败5次后停止
				if (retryCount < 5) {
					try {
						Thread.sleep(1000);
						logger.error("reconnect to canal server with retry = {}", retryCount);
						subscribe(canalConfig);
					} catch (InterruptedException ie) {
						logger.error("cannot connect to canal server, stop canal client!", ie);
						// Called from the consumer thread, stop skips the join, and the cleared
						// running flag ends both loops in process once subscribe returns.
						this.stop();
					}
				} else {
					logger.error("cannot connect to canal server, stop canal client!");
					this.stop();
				}
			}
		}
	}

	@Override
	public void stop() {
		// Repeated calls return here, so unsubscribe runs once per start.
		if (!running) {
			return;
		}
		running = false;
		// 消费线程自身调用时不能等待自己结束
		if (thread != null && thread != Thread.currentThread()) {
			try {
				// Waits until process finishes its current fetch or pause, disconnects and exits.
				thread.join();
			} catch (InterruptedException e) {
				logger.error("stop unkown error occur: ", e);
			}
		}
		if (null != connector)
			connector.unsubscribe();

		// MDC is per thread, so these removals clear the calling thread's context, not the
		// consumer thread's.
		MDC.remove("destination");
		MDC.remove("tableFilterRegex");
	}

}
