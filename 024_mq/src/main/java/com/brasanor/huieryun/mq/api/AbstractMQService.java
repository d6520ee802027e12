/*
 * Base message service that holds the registry configuration for subclasses and exposes it through
 * a getter.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

public abstract class AbstractMQService implements IMQService {

	protected MessageRegistryVo messageRegistryVo;

	public MessageRegistryVo getMessageRegistryVo() {
		return messageRegistryVo;
	}
}
