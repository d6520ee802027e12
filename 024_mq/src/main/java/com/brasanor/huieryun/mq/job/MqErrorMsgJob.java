/*
 * Resends MQ messages whose logged send status is MQ_SEDN_STATUS_NO, as a Quartz job. Each run
 * hands one task to a new ten-thread pool. The task reads matching MqLogEo records through the
 * inherited getMqLogQueryDas, collects their ids in list order, and passes ids and records
 * together to the inherited sendMessage.
 */
package com.brasanor.huieryun.mq.job;

import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.apiimpl.MqLogQueryApiImpl;
import com.brasanor.huieryun.mq.dao.MqLogQueryDto;
import com.brasanor.huieryun.mq.das.MqLogQueryDas;
import com.brasanor.huieryun.mq.eo.MqLogEo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.CollectionUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqErrorMsgJob extends MqLogQueryApiImpl implements Job {
    private static Logger logger = LoggerFactory.getLogger(MqErrorMsgJob.class);
    
    public void execute(JobExecutionContext jobContext) throws JobExecutionException{
        logger.info("==========开始执行发送失败消息任务==========");
        // A new pool is built on every run and shut down at the end of the same run.
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        try {
            executorService.execute(new Runnable() {
                
                @Override
                public void run() {
                    sendErrorMsg();
                }});
        } catch (Exception e) {
            // Only a failure to hand the task to the pool lands here; exceptions thrown inside
            // sendErrorMsg happen on the pool thread and are not caught by this block.
            logger.error("执行调度任务失败,log:{}",e.getMessage());
        }
        // let the submitted task finish, then release the pool's threads
        executorService.shutdown();
        // shutdown() returns at once, so this end message can be logged while sendErrorMsg is
        // still running.
        logger.info("==========结束执行发送失败消息任务==========");
    }
    
    private void sendErrorMsg(){
        MqLogQueryDas mqLogQueryDas=this.getMqLogQueryDas();
        // With no DAS available the run does nothing.
        if(mqLogQueryDas!=null){
            MqLogQueryDto mqLogQueryDto=new MqLogQueryDto();
            mqLogQueryDto.setMqSendStatus(MQConstants.MQ_SEDN_STATUS_NO);
            List<MqLogEo> listMqLogs=mqLogQueryDas.queryMqLog(mqLogQueryDto);
            List<Long> listIds=getIds(listMqLogs);
            this.sendMessage(listIds,listMqLogs);
        }
    }
    
    /**
     * Null or empty input gives an empty list; otherwise there is one id per record, in list
     * order, with duplicates kept.
     */
    private List<Long> getIds(List<MqLogEo> listMqLogs){
        List<Long> ids=new ArrayList<Long>();
        if(CollectionUtils.isNotEmpty(listMqLogs)){
            for(MqLogEo mqLogEo:listMqLogs){
                ids.add(mqLogEo.getId());
            }
        }
        return ids;
    }
}
