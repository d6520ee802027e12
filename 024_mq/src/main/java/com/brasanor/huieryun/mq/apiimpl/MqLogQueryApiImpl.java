/*
 * Serves queries over the message log table and resends logged messages. Every public method first
 * resolves the query DAS through getMqLogQueryDas, which looks in the MqLogConfig bean registry,
 * falls back to the Spring context and caches what it finds; when no DAS can be had, queries
 * return a response with null data and resending does nothing. Resending reads the chosen log
 * rows, rebuilds each message object from its stored JSON and class name, sends it through a
 * producer, then passes the ids that went out to MqLogDas.updateByIds in one call.
 */
package com.brasanor.huieryun.mq.apiimpl;

import com.alibaba.fastjson.JSON;
import com.brasanor.dto.ResponseDto;
import com.brasanor.huieryun.mq.api.IMQService;
import com.brasanor.huieryun.mq.api.IMqLogQueryService;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.dao.MqLogQueryDto;
import com.brasanor.huieryun.mq.das.MqLogDas;
import com.brasanor.huieryun.mq.das.MqLogQueryDas;
import com.brasanor.huieryun.mq.eo.MqLogEo;
import com.brasanor.huieryun.mq.provider.base.MqLogConfig;
import com.brasanor.rest.Page;
import com.brasanor.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("mqLogQueryService")
public class MqLogQueryApiImpl implements IMqLogQueryService {
    private static Logger logger = LoggerFactory.getLogger(MqLogQueryApiImpl.class);

    @Override
    public ResponseDto<List<MqLogEo>> queryByCondition(MqLogQueryDto queryDto) {
        MqLogQueryDas mqLogQueryDas = getMqLogQueryDas();
        if (mqLogQueryDas != null) {
            List<MqLogEo> list = mqLogQueryDas.queryMqLog(queryDto);
            return new ResponseDto(list);
        }
        // Null data here means the query DAS could not be resolved, not that no rows matched; an
        // empty result comes back as an empty list.
        return new ResponseDto(null);
    }

    @Override
    public ResponseDto<Page<MqLogEo>> queryPageByCondition(MqLogQueryDto queryDto, Integer pageNo, Integer pageSize) {
        MqLogQueryDas mqLogQueryDas = getMqLogQueryDas();
        if (mqLogQueryDas != null) {
            // The count and the page are read by two separate queries with the same filter, so
            // total covers all matching rows while data holds one page; pageNo is 1-based, since
            // the DAS skips (pageNo - 1) * pageSize rows.
            long total = mqLogQueryDas.queryCount(queryDto);
            List<MqLogEo> listResult = mqLogQueryDas.queryPageByEo(queryDto, pageNo, pageSize);
            Page<MqLogEo> page = new Page<MqLogEo>();
            page.setCurrentPage(pageNo);
            page.setPageSize(pageSize);
            page.setTotal(total);
            page.setData(listResult);
            return new ResponseDto(page);
        }
        return new ResponseDto(null);
    }

    /**
     * 根据发送日志id发送消息
     */
    @Override
    public ResponseDto<Void> sendMessageByIds(List<Long> ids) {
        MqLogQueryDas mqLogQueryDas = getMqLogQueryDas();
        // A null or empty id list sends nothing yet still returns ResponseDto.VOID, as does a
        // missing DAS.
        if (mqLogQueryDas != null && CollectionUtils.isNotEmpty(ids)) {
            MqLogQueryDto queryDto = new MqLogQueryDto();
            queryDto.setIds(ids);
            List<MqLogEo> list = mqLogQueryDas.queryMqLog(queryDto);
            sendMessage(ids,list);
        }
        return ResponseDto.VOID;
    }

    /**
     * 重新发消息
     */
    protected void sendMessage(List<Long> ids,List<MqLogEo> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            IProducer producer = getProducter();
            MqLogDas mqLogDas = getMqLogDas();
            List<Long> sentIds = new ArrayList<Long>();
            // Each record is sent inside its own try, so a bad class name, unparsable JSON or a
            // send failure is logged and only skips that record; sentIds collects just the records
            // that went out.
            for (MqLogEo mqLogEo : list) {
                String topic = getTopicName(mqLogEo.getMqTopic(), mqLogEo.getMqSendType());
                try {
                    if (MQConstants.MQ_SEDN_TYPE_SINGLE.equals(mqLogEo.getMqSendType())) {
                        // Class.forName loads the class named by the stored class_name so fastjson
                        // rebuilds the payload as that type rather than as a generic JSON object.
                        producer.sendSingleMessage(topic, mqLogEo.getMqRoutingKey(), JSON.parseObject(mqLogEo.getMqMessage(), Class.forName(mqLogEo.getClassName())));
                    } else {
                        producer.sendMessage(topic, mqLogEo.getMqRoutingKey(), JSON.parseObject(mqLogEo.getMqMessage(), Class.forName(mqLogEo.getClassName())));
                    }
                    sentIds.add(mqLogEo.getId());
                } catch (Exception e) {
                    logger.error("执行调度任务失败,log:{}", e.getMessage());
                }
            }
            // Runs once after the loop with the ids that were sent, not the requested ids.
            mqLogDas.updateByIds(sentIds);
        }
    }

    /**
     * 获取topic名，为空时按发送类型取默认交换机
     */
    private String getTopicName(String mqTopic, Integer mqSendType) {
        // Example: an empty topic with send type 1 gives default.direct.exchange, an empty topic
        // with type 2 gives default.topic.exchange, and a non-empty topic is returned as is.
        if (StringUtils.isEmpty(mqTopic)) {
            return MQConstants.MQ_SEDN_TYPE_SINGLE == mqSendType ? MQConstants.DEFAULT_DIRECT_EXCHANGE : MQConstants.DEFAULT_TOPIC_EXCHANGE;
        }
        return mqTopic;
    }

    private IProducer getProducter() {
        //优先由mqService创建producer，失败时取producer bean
        IProducer producer = null;
        // Any exception while getting mqService or creating a producer, including the registry
        // returning no mqService bean, falls back to the registry bean named producer.
        try {
            IMQService mqService = (IMQService) MqLogConfig.getInstance().getBean("mqService");
            producer = mqService.createProducer();
        } catch (Exception e) {
            producer = (IProducer) MqLogConfig.getInstance().getBean("producer");
        }
        return producer;
    }

    protected MqLogDas getMqLogDas() {
        MqLogDas mqLogDas = (MqLogDas) MqLogConfig.getInstance().getBean("mqLogDas");
        // On a registry miss the bean is fetched from Spring and registered in MqLogConfig, so
        // later calls skip the Spring lookup; if that fails the error is logged and null is
        // returned.
        if (null == mqLogDas) {
            try {
                mqLogDas = (MqLogDas) SpringBeanUtil.getBean("mqLogDas");
                MqLogConfig.getInstance().addBean("mqLogDas", mqLogDas);
            } catch (Exception e) {
                logger.error("初始化MqLogDas bean失败");
            }
        }
        return mqLogDas;
    }

    protected MqLogQueryDas getMqLogQueryDas() {
        MqLogQueryDas mqLogQueryDas = (MqLogQueryDas) MqLogConfig.getInstance().getBean("mqLogQueryDas");
        if (null == mqLogQueryDas) {
            try {
                mqLogQueryDas = (MqLogQueryDas) SpringBeanUtil.getBean("mqLogQueryDas");
                MqLogConfig.getInstance().addBean("mqLogQueryDas", mqLogQueryDas);
            } catch (Exception e) {
                logger.error("初始化MqLogQueryDas bean失败");
            }
        }
        return mqLogQueryDas;
    }

}
