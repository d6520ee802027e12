/*
 * Declares the message-log service contract: filtered listing of logged messages, the same filter
 * with paging, and resending logged messages chosen by their log ids, each result wrapped in a
 * ResponseDto.
 */
package com.brasanor.huieryun.mq.api;

import com.brasanor.dto.ResponseDto;
import com.brasanor.huieryun.mq.dao.MqLogQueryDto;
import com.brasanor.huieryun.mq.eo.MqLogEo;
import com.brasanor.rest.Page;

import java.util.List;

public interface IMqLogQueryService {

    /**
     * 按条件查询消息日志
     */
    ResponseDto<List<MqLogEo>> queryByCondition(MqLogQueryDto queryDto);

    /**
     * 按条件分页查询消息日志
     */
    ResponseDto<Page<MqLogEo>> queryPageByCondition(MqLogQueryDto queryDto, Integer pageNo, Integer pageSize);

    /**
     * 根据发送日志id发送消息
     */
    ResponseDto<Void> sendMessageByIds(List<Long> ids);
}
