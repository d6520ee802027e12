package com.brasanor.huieryun.searchindexbuilder.api;

import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.mq.vo.MessageResponse;

/**
 * 处理log事件消息的接口
 *
 */
public interface ILogEventMessageProcessor {
	
	/**
	 * 
	 * <pre>
	 * 处理log消息  		<br/>
	 * 	a.可以异步操作消息 <br/>
	 * 	b.调用相应的接口,传输到ES集群中
	 * </pre>
	 * @param event
	 * @return
	 */
	public MessageResponse processEvent(DataDistributeEvent event);
}
