package com.brasanor.huieryun.searchindexbuilder.api;

import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.mq.vo.MessageResponse;

/**
 * 处理从DB中监听到数据表的变更(insert/update/delete)消息的接口
 *
 */
public interface IDbChangeEventMessageProcessor {
	
	/**
	 * 
	 * <pre>
	 * 处理从DB中监听到数据表的变更(insert/update/delete)消息
	 * 
	 *  a.可以异步操作消息 <br/>
	 * 	b.调用相应的IIndexBuilderService，创建或更新或删除索引
	 * </pre>
	 * @param event DB数据库变更消息
	 * @return
	 */
	public MessageResponse processDbChangeEvent(DataDistributeEvent event);
}
