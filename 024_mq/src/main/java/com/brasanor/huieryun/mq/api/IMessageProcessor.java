/*
 * Callback for consumed messages: the default process(MQMessageVo) restores the body and any
 * passed service context, then calls the typed process.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.mq.vo.MQMessageVo;
import com.brasanor.huieryun.mq.vo.MessageResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息处理器，T为消息体的类型
 */
public interface IMessageProcessor<T> {

	/**
	 * Headers with this prefix carry service-context attachments; for example "_context-tenant"
	 * restores the attachment "tenant".
	 */
	String CONTEXT_HEADER_PREFIX = "_context-";

	MessageResponse process(T message);

	/**
	 * 按消息的序列化方式还原消息体后交给process(T)；传递了服务上下文时，处理期间放回ServiceContext
	 */
	@SuppressWarnings("unchecked")
	default MessageResponse process(MQMessageVo messageVo) {
		// JSON uses the stored class name to pick the target type, while JDK deserialization
		// ignores it.
		Object body = messageVo.getSerializeCode().deserialize(messageVo.getMessageBody(), messageVo.getMessageBodyClass());
		List<String> contextKeys = new ArrayList<>();
		if (messageVo.isPassSvcContext() && messageVo.getHeaderList() != null) {
			messageVo.getHeaderList().forEach((key, value) -> {
				if (key.startsWith(CONTEXT_HEADER_PREFIX)) {
					String contextKey = key.substring(CONTEXT_HEADER_PREFIX.length());
					ServiceContext.getContext().setAttachment(contextKey, value);
					contextKeys.add(contextKey);
				}
			});
		}
		try {
			return process((T) body);
		} finally {
			// Runs in finally and removes only the keys set above, so the restored attachments do
			// not outlive this call, even when process throws.
			contextKeys.forEach(ServiceContext.getContext()::remove);
		}
	}
}
