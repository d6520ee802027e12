/*
 * Publishes messages to RabbitMQ through one shared producer instance that owns a single Channel.
 * Most public sends pack the payload into a MessageInfo and optionally add request-context
 * headers. Each send then uses one of three managers: MessageManager for single sends,
 * MessageManagerWithTopics for plain and MQMessageVo sends, and MessageManagerWithBroadcast for
 * broadcasts. Synchronous sends run on the caller's thread and throw BusinessRuntimeException
 * 10001. Asynchronous sends go to the retry service or the Spring thread pool and report through
 * the SendCallback. createProducer must run before any send, since packing and publishing use the
 * registry, serializeCode and manager it sets.
 */
package com.brasanor.huieryun.mq.provider.rabbit;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.mq.api.AbstractProducer;
import com.brasanor.huieryun.mq.api.SendCallback;
import com.brasanor.huieryun.mq.provider.rabbit.assembler.MessageAssembler;
import com.brasanor.huieryun.mq.provider.rabbit.impl.MessageInfo;
import com.brasanor.huieryun.mq.provider.rabbit.impl.MessageManager;
import com.brasanor.huieryun.mq.provider.rabbit.impl.MessageManagerWithBroadcast;
import com.brasanor.huieryun.mq.provider.rabbit.impl.MessageManagerWithTopics;
import com.brasanor.huieryun.mq.provider.rabbit.impl.RabbitMqManager;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.retry.vo.RetryerRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.JacksonUtil;
import com.brasanor.util.SpringBeanUtil;
import com.rabbitmq.client.Channel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.ObjectUtils;

/**
 * rabbitmq的 生产者
 *
 */
public class RabbitProducer extends AbstractProducer {

	/**
	 * Private so that getInstance's eagerly built static instance is the only producer; its state
	 * is filled in later by createProducer.
	 */
	private RabbitProducer() {
		super();
	}

	private final static RabbitProducer single = new RabbitProducer();

	public static RabbitProducer getInstance() {
		return single;
	}

	private final static Logger logger = LoggerFactory.getLogger(RabbitProducer.class);

	private RabbitMqManager rabbitMqManager;
	/**
	 * The one channel every send publishes on; each callable reads and replaces it only while
	 * holding the producer's monitor, and reopens it when it is null or closed.
	 */
	private Channel channel;
	private ThreadPoolExecutor threadPool;

	public ThreadPoolExecutor getThreadPool() {
		// Resolved lazily from the Spring context on first use, so the async path without retry
		// needs a ThreadPoolTaskExecutor bean; the check is not locked, so two first callers may
		// both look it up.
		if (threadPool == null) {
			threadPool = SpringBeanUtil.getBean(ThreadPoolTaskExecutor.class).getThreadPoolExecutor();
		}
		return threadPool;
	}

	public void createProducer(MessageRegistryVo messageRegistryVo) {
		logger.info("before createProducer , messageRegistryVo={}", messageRegistryVo);
		// Connects first, with a fresh connection and consumer-thread pool on each call via
		// RabbitMQHelper, then opens the initial channel; connection failures arrive as
		// BusinessRuntimeException 10001.
		this.rabbitMqManager = RabbitMQHelper.connectRabbitMqManager(messageRegistryVo);
		super.messageRegistryVo = messageRegistryVo;
		this.channel = this.rabbitMqManager.createChannel();
		// packMessage reads the serializeCode captured here on every send.
		this.serializeCode = messageRegistryVo.getSerializeCode();
		logger.info("after createProducer , RabbitProducer={}", this);
	}

	/**
	 * 将当前请求上下文添加到消息中
	 * 
	 * @param messageInfo
	 */
	private void addServiceContext(final MessageInfo messageInfo) {
		// 如果没有设置传递上下文的属性, 则不进行上线文信息的传递
		if (!messageRegistryVo.isPassSvcContext()) {
			return;
		}

		// Keys that are null, or whose value is empty by ObjectUtils.isEmpty (null, empty string,
		// empty collection, map or array), are dropped. The rest go in as strings with a _context-
		// prefix, e.g. key traceId with value 42 becomes header _context-traceId = "42". The map
		// is attached even when nothing was copied.
		final Map<String, Object> headers = new HashMap<>();
		ServiceContext.getContext().getKeys().forEach((k, v) -> {
			if (k != null && !ObjectUtils.isEmpty(v)) {
				headers.put("_context-" + k, v.toString());
			}
		});
		messageInfo.setHeaders(headers);
	}

	@Override
	protected Boolean connectMQServer() {
		return null;
	}

	/**
	 * 发送单个消息（同步）
	 *
	 * @param topicName
	 * @param queueName
	 * @param message
	 * @param delayTime
	 * @return 消息发送结果
	 */
	public MessageResponse sendSingleMessage(String topicName, String queueName, Object message, long delayTime) {
		try {
			// Runs on the caller's thread: pack, add context, publish through MessageManager.
			// Failures inside the callable are logged there and again here; packing failures are
			// logged only here. Both are rethrown as BusinessRuntimeException 10001.
			MessageInfo messageInfo = packMessage(topicName, queueName, message, delayTime);
			addServiceContext(messageInfo);
			String result = sendSingleMessage(messageInfo);
			return new MessageResponse(result);
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} queryName:{} message{} delayTime={}", topicName, queueName, message,
					delayTime, e);
			throw new BusinessRuntimeException("10001", e);
		}
	}

	/**
	 * 发送单个消息
	 *
	 * @param messageInfo 消息封装体
	 * @return 消息发送结果
	 * @throws Exception
	 */
	private String sendSingleMessage(final MessageInfo messageInfo) throws Exception {

		Callable<String> sendMessageCallable = createSingleMessageCallable(messageInfo);

		// The callable is invoked directly rather than submitted, so the caller blocks until
		// messageManager.sendMessage returns.
		return sendMessageCallable.call();
	}

	private Callable<String> createSingleMessageCallable(final MessageInfo msg) {
		return new Callable<String>() {
			@Override
			public String call() throws Exception {

				try {
					String result;
					// The monitor covers the whole check, reopen and publish sequence, so
					// concurrent sends never interleave on the shared channel and a closed channel
					// is replaced only once.
					synchronized (RabbitProducer.this) {
						if (null == channel || !channel.isOpen()) {
							channel = rabbitMqManager.createChannel();
						}

						// A null from createChannel is reported as a closed connection; this sync
						// path throws, while the async callables return false instead.
						if (null == channel) {
							throw new BusinessRuntimeException("连接已经关闭");
						}

						// A new, short-lived manager wraps the shared channel for each send; its
						// return value becomes the MessageResponse payload.
						MessageManager messageManager = new MessageManager(messageRegistryVo, channel);
						result = messageManager.sendMessage(msg);
					}
					return result;

				} catch (Exception e) {
					// Logged and rethrown, so the public wrapper logs the same failure a second
					// time before wrapping it.
					logger.error("发送消息出错，topicName：{} queryName:{} message{} delayTime={}", msg.getTopicName(),
							msg.getRoutingKey(), msg.getMessage(), msg.getDelayTime(), e);
					throw e;
				}
			}
		};
	}

	private Callable<Boolean> createAsyncSingleMessageCallable(final MessageInfo msg, SendCallback callback) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {

				try {
					String messageId;
					// Same locking and reopen logic as the synchronous callable, but failures are
					// reported rather than thrown; a missing channel returns false without
					// touching the callback.
					synchronized (RabbitProducer.this) {
						if (null == channel || !channel.isOpen()) {
							channel = rabbitMqManager.createChannel();
						}

						if (null == channel) {
							logger.error("连接已经关闭");
							return false;
						}

						MessageManager messageManager = new MessageManager(messageRegistryVo, channel);
						messageId = messageManager.sendMessage(msg);
					}

					// The callback runs outside the lock, so a slow handler does not block other
					// sends; if onSuccess itself throws, the catch below also calls onException
					// for this message.
					callback.onSuccess(messageId);

					return true;
				} catch (Exception e) {
					logger.error("发送消息出错，topicName：{} queryName:{} message{} delayTime={}", msg.getTopicName(),
							msg.getRoutingKey(), msg.getMessage(), msg.getDelayTime(), e);
					// The id comes from the MessageInfo because the failed send returned none.
					callback.onException(e, msg.getMessageId());
					return false;
				}

			}
		};

	}

	/**
	 * 发送单个消息
	 *
	 * @param topic
	 * @param queueName
	 * @param message
	 */
	public MessageResponse sendAsyncSingleMessage(String topic, String queueName, Object message, long delayTime,
			SendCallback callback) {
		// There is no try/catch here, unlike the other public async sends, so packing errors reach
		// the caller unwrapped.
		MessageInfo messageInfo = packMessage(topic, queueName, message, delayTime);
		addServiceContext(messageInfo);

		Callable<Boolean> sendMessageCallable = createAsyncSingleMessageCallable(messageInfo, callback);
		// With retry enabled, the callable goes to the retry service with the configured initial
		// sleep, increment and attempt count instead of the thread pool. Otherwise it is submitted
		// once and the Future is dropped, so the outcome is visible only through the callback.
		RetryerRegistryVo retryerRegistryVo = getRetryerRegistryVo();
		if (retryerRegistryVo.isRetryEnable()) {

			getRetryService().retryWithResultAndIncreaseStrategy(true, retryerRegistryVo.getInitialSleepTime(),
					retryerRegistryVo.getIncrementSleepTime(), retryerRegistryVo.getAttemptNumber(),
					sendMessageCallable);

		} else {
			getThreadPool().submit(sendMessageCallable);
		}

		// SUCCESS means only that the send was handed off, not that the broker accepted it.
		return MessageResponse.SUCCESS;
	}

	/**
	 * 发送消息
	 *
	 * @param topicName
	 * @param routingKey
	 * @param message
	 * @param delayTime
	 * @return 消息发送结果
	 */
	public MessageResponse sendMessage(String topicName, String routingKey, Object message, long delayTime) {

		try {
			// Synchronous topic send, with the same flow as sendSingleMessage but publishing
			// through MessageManagerWithTopics.
			MessageInfo messageInfo = packMessage(topicName, routingKey, message, delayTime);
			addServiceContext(messageInfo);
			String result = sendMessage(messageInfo);
			return new MessageResponse(result);
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} routingKey:{} message{} delayTime={}", topicName, routingKey, message,
					delayTime, e);
			throw new BusinessRuntimeException("10001", e);
		}

	}

	/**
	 * 发送消息
	 *
	 * @param messageInfo 消息封装体
	 * @return 消息发送结果
	 * @throws Exception
	 */
	private String sendMessage(MessageInfo messageInfo) throws Exception {

		Callable<String> sendMessageCallable = createTopicsMessageCallable(messageInfo);
		return sendMessageCallable.call();

	}

	private Callable<String> createTopicsMessageCallable(final MessageInfo msg) {
		return new Callable<String>() {

			@Override
			public String call() throws Exception {
				try {
					String result;
					synchronized (RabbitProducer.this) {
						if (null == channel || !channel.isOpen()) {
							channel = rabbitMqManager.createChannel();
						}

						if (null == channel) {
							throw new BusinessRuntimeException("连接已经关闭");
						}
						MessageManagerWithTopics messageManager = new MessageManagerWithTopics(messageRegistryVo, channel);
						result = messageManager.sendMessage(msg);
					}
					return result;

				} catch (Exception e) {
					logger.error("发送消息出错，topicName：{} queryName:{} message{} delayTime={}", msg.getTopicName(),
							msg.getRoutingKey(), msg.getMessage(), msg.getDelayTime(), e);
					throw e;
				}

			}
		};

	}

	/**
	 * 异步发送消息
	 *
	 * @param routingKey
	 * @param message
	 * @param callback
	 * @return 消息发送结果
	 */
	public MessageResponse sendAsyncMessage(String routingKey, Object message, final SendCallback callback) {
		// Both short overloads use the inherited default topic; this one also fixes the delay at
		// 0.
		String topicName = getTopicName();
		return sendAsyncMessage(topicName, routingKey, message, 0L, callback);
	}

	public MessageResponse sendAsyncMessage(String routingKey, Object message, long delayTime,
			final SendCallback callback) {
		String topicName = getTopicName();
		return sendAsyncMessage(topicName, routingKey, message, delayTime, callback);
	}

	public MessageResponse sendAsyncMessage(final String topicName, String routingKey, Object message, long delayTime,
			final SendCallback callback) {
		try {
			MessageInfo messageInfo = packMessage(topicName, routingKey, message, delayTime);
			addServiceContext(messageInfo);
			sendAsyncMessage(messageInfo, callback);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} routingKey:{}", topicName, routingKey, e);
			throw new BusinessRuntimeException("10001", e);
		}

	}

	private MessageInfo packMessage(String topicName, String routingKey, Object message, long delayTime) {
		// The id is taken from getMessageId() on each call. Under the JDK serializer the message
		// returns with no extra header.
		MessageInfo messageInfo = new MessageInfo(getMessageId(), topicName, routingKey, message, delayTime);
		if (serializeCode.isJdkSerializer()) {
			return messageInfo;
		}
		// 非JDK序列化时记录消息体类型，供消费端反序列化
		messageInfo.putHeader("mqMessageBodyClassInfo", JacksonUtil.toJson(message.getClass()));
		return messageInfo;
	}

	private void sendAsyncMessage(MessageInfo messageInfo, final SendCallback callback) throws Exception {

		// Same dispatch as sendAsyncSingleMessage: the retry service when enabled, otherwise one
		// fire-and-forget submit to the Spring pool.
		Callable<Boolean> sendMessageCallable = createAsyncTopicsMessageCallable(messageInfo, callback);

		RetryerRegistryVo retryerRegistryVo = getRetryerRegistryVo();
		if (retryerRegistryVo.isRetryEnable()) {

			getRetryService().retryWithResultAndIncreaseStrategy(true, retryerRegistryVo.getInitialSleepTime(),
					retryerRegistryVo.getIncrementSleepTime(), retryerRegistryVo.getAttemptNumber(),
					sendMessageCallable);

		} else {
			getThreadPool().submit(sendMessageCallable);
		}

	}

	private Callable<Boolean> createAsyncTopicsMessageCallable(final MessageInfo msg, final SendCallback callback) {
		return new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {

				try {
					String messageId;
					// Topic variant of the async callable, with the same lock, reopen and callback
					// contract but publishing through MessageManagerWithTopics.
					synchronized (RabbitProducer.this) {
						if (null == channel || !channel.isOpen()) {
							channel = rabbitMqManager.createChannel();
						}

						if (null == channel) {
							logger.error("连接已经关闭");
							return false;
						}
						MessageManagerWithTopics messageManager = new MessageManagerWithTopics(messageRegistryVo, channel);
						messageId = messageManager.sendMessage(msg);
					}

					callback.onSuccess(messageId);

					return true;

				} catch (Exception e) {
					logger.error("发送消息出错，topicName：{} queryName:{} message{} delayTime={}", msg.getTopicName(),
							msg.getRoutingKey(), msg.getMessage(), msg.getDelayTime(), e);
					callback.onException(e, msg.getMessageId());
					return false;
				}
			}
		};

	}

	/*********************** 广播消息 **************************************/
	/**
	 * 发送广播消息
	 *
	 * @param topicName
	 * @param routingKey
	 * @param message
	 * @param delayTime
	 * @return 消息发送结果
	 */
	public MessageResponse sendBroadcastMessage(String topicName, String routingKey, Object message, long delayTime) {

		try {
			// Broadcast send runs synchronously and publishes through MessageManagerWithBroadcast;
			// failures become BusinessRuntimeException 10001.
			MessageInfo messageInfo = packMessage(topicName, routingKey, message, delayTime);
			addServiceContext(messageInfo);
			String result = sendBroadcastMessage(messageInfo);
			return new MessageResponse(result);
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} routingKey:{} message{} delayTime={}", topicName, routingKey, message,
					delayTime, e);
			throw new BusinessRuntimeException("10001", e);
		}

	}

	/**
	 * 发送广播消息
	 *
	 * @param messageInfo 消息封装体
	 * @return 消息发送结果
	 * @throws Exception
	 */
	private String sendBroadcastMessage(MessageInfo messageInfo) throws Exception {

		Callable<String> sendMessageCallable = createBroadcastMessageCallable(messageInfo);
		return sendMessageCallable.call();

	}

	private Callable<String> createBroadcastMessageCallable(final MessageInfo msg) {
		return new Callable<String>() {

			@Override
			public String call() throws Exception {
				try {
					String result;
					// The same guarded reopen-and-publish sequence, so broadcast and topic sends
					// share one channel and are serialized on it.
					synchronized (RabbitProducer.this) {
						if (null == channel || !channel.isOpen()) {
							channel = rabbitMqManager.createChannel();
						}

						if (null == channel) {
							throw new BusinessRuntimeException("连接已经关闭");
						}
						MessageManagerWithBroadcast messageManager = new MessageManagerWithBroadcast(messageRegistryVo,
								channel);
						result = messageManager.sendMessage(msg);
					}
					return result;

				} catch (Exception e) {
					logger.error("发送消息出错，topicName：{} queryName:{} message{} delayTime={}", msg.getTopicName(),
							msg.getRoutingKey(), msg.getMessage(), msg.getDelayTime(), e);
					throw e;
				}

			}
		};

	}

	public MessageResponse sendAsyncBroadcastMessage(final String topicName, final String routingKey,
			final Object message, long delayTime, final SendCallback callback) {
		try {
			MessageInfo messageInfo = packMessage(topicName, routingKey, message, delayTime);
			addServiceContext(messageInfo);
			// Errors thrown while packing or dispatching are wrapped as 10001; errors inside the
			// callable are caught there and reach only the callback.
			sendAsyncBroadcastMessage(messageInfo, callback);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} routingKey:{}", topicName, routingKey, e);
			throw new BusinessRuntimeException("10001", e);
		}

	}

	private void sendAsyncBroadcastMessage(MessageInfo messageInfo, final SendCallback callback) throws Exception {

		Callable<Boolean> sendMessageCallable = createAsyncBroadcastMessageCallable(messageInfo, callback);

		RetryerRegistryVo retryerRegistryVo = getRetryerRegistryVo();
		if (retryerRegistryVo.isRetryEnable()) {

			getRetryService().retryWithResultAndIncreaseStrategy(true, retryerRegistryVo.getInitialSleepTime(),
					retryerRegistryVo.getIncrementSleepTime(), retryerRegistryVo.getAttemptNumber(),
					sendMessageCallable);

		} else {
			getThreadPool().submit(sendMessageCallable);
		}

	}

	public MessageResponse sendMessage(MQMessageVo messageVo) {
		// The assembler runs outside the try, so its failures are not wrapped. packMessage is
		// skipped, so this path adds no getMessageId() call and no body-class header, and the send
		// goes through the topic manager.
		MessageInfo messageInfo = MessageAssembler.messageVoToMessage(messageVo);

		try {
			addServiceContext(messageInfo);
			String result = sendMessage(messageInfo);
			return new MessageResponse(result);
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} routingKey:{} message{} delayTime={}", messageInfo.getTopicName(),
					messageInfo.getRoutingKey(), messageInfo.getMessage(), messageInfo.getDelayTime(), e);
			throw new BusinessRuntimeException("10001", e);
		}
	}

	public MessageResponse sendAsyncMessage(MQMessageVo messageVo, SendCallback callback) {
		// The converted message takes the same topic dispatch as sendAsyncMessage, with the
		// assembler again outside the try.
		MessageInfo messageInfo = MessageAssembler.messageVoToMessage(messageVo);
		try {
			addServiceContext(messageInfo);
			sendAsyncMessage(messageInfo, callback);
			return MessageResponse.SUCCESS;
		} catch (Exception e) {
			logger.error("发送消息出错，topicName：{} routingKey:{}", messageInfo.getTopicName(),
					messageInfo.getRoutingKey(), e);
			throw new BusinessRuntimeException("10001", e);
		}
	}

	private Callable<Boolean> createAsyncBroadcastMessageCallable(final MessageInfo msg, final SendCallback callback) {
		return new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {

				try {
					String messageId;
					// Broadcast variant of the async callable: it returns false on a missing
					// channel, calls onSuccess outside the lock, and calls onException with the
					// packed id on failure.
					synchronized (RabbitProducer.this) {
						if (null == channel || !channel.isOpen()) {
							channel = rabbitMqManager.createChannel();
						}

						if (null == channel) {
							logger.error("连接已经关闭");
							return false;
						}
						MessageManagerWithBroadcast messageManager = new MessageManagerWithBroadcast(messageRegistryVo,
								channel);
						messageId = messageManager.sendMessage(msg);
					}

					callback.onSuccess(messageId);

					return true;

				} catch (Exception e) {
					logger.error("发送消息出错，topicName：{} queryName:{} message{} delayTime={}", msg.getTopicName(),
							msg.getRoutingKey(), msg.getMessage(), msg.getDelayTime(), e);
					callback.onException(e, msg.getMessageId());
					return false;
				}
			}
		};

	}

	@Override
	public String toString() {
		// Only the registry is printed; the channel and manager are left out.
		return "RabbitProducer ["
				+ (messageRegistryVo != null ? "messageRegistryVo=" + messageRegistryVo + ", " : "") + "]";
	}

}
