/*
 * Producers call serialize when an MQMessageVo is built, and IMessageProcessor later calls
 * deserialize with the stored body class name before passing the result to process.
 */
package com.brasanor.huieryun.mq.util;

import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.JacksonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 消息体的序列化方式。JDK：java序列化，消息体须实现Serializable；JSON：Jackson，消费端按消息体类名还原
 */
public enum SerializeCode {

	JDK {
		@Override
		public byte[] serialize(Object message) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				// Closing the stream in try-with-resources flushes it before toByteArray reads the
				// bytes.
				out.writeObject(message);
			} catch (Exception e) {
				// Any failure, such as a body that is not Serializable, is wrapped.
				throw new BusinessRuntimeException("消息序列化失败", e);
			}
			return bytes.toByteArray();
		}

		@Override
		public Object deserialize(byte[] body, String className) {
			// className is not used; the stream itself names the class.
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
				return in.readObject();
			} catch (Exception e) {
				throw new BusinessRuntimeException("消息反序列化失败", e);
			}
		}
	},

	JSON {
		@Override
		public byte[] serialize(Object message) {
			return JacksonUtil.toJson(message).getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public Object deserialize(byte[] body, String className) {
			String json = new String(body, StandardCharsets.UTF_8);
			// Without a class name the JSON is read with Object.class as the target.
			if (className == null || className.isEmpty()) {
				return JacksonUtil.readValue(json, Object.class);
			}
			try {
				// Resolves through the thread context class loader, so classes visible to the
				// application but not to this library's loader are still found.
				return JacksonUtil.readValue(json, Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
			} catch (ClassNotFoundException e) {
				throw new BusinessRuntimeException("找不到消息体类型：" + className, e);
			}
		}
	};

	/**
	 * True only for JDK.
	 */
	public boolean isJdkSerializer() {
		return this == JDK;
	}

	public abstract byte[] serialize(Object message);

	/**
	 * @param className 消息体的类名，JDK方式不用
	 */
	public abstract Object deserialize(byte[] body, String className);
}
