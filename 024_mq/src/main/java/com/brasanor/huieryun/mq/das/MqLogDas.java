/*
 * Writes the cmpt_mq_log table with plain JDBC: insert stores a failed send, and updateByIds marks
 * records as sent. Both go through execute, which fetches the data source from the MqLogConfig
 * singleton on each call, binds parameters by position, and raises BusinessRuntimeException for a
 * missing data source or any SQL failure.
 */
package com.brasanor.huieryun.mq.das;

import com.brasanor.huieryun.mq.api.MQConstants;
import com.brasanor.huieryun.mq.eo.MqLogEo;
import com.brasanor.huieryun.mq.provider.base.MqLogConfig;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.IdGenrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 消息日志的写入：记录发送失败的消息，重发后标为已发送
 */
@Service("mqLogDas")
public class MqLogDas {
    /**
     * Fourteen placeholders; dr is fixed at 0, and create and update time receive the same
     * timestamp.
     */
    private static final String insertSql = "insert into cmpt_mq_log(id,mq_topic,mq_queue,mq_routing_key,mq_message,mq_send_type,mq_send_status,fail_reason,class_name,remark,tenant_id,create_person,create_time,update_time,dr) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)";
    /**
     * Left open on purpose: updateByIds appends one ? per id and the closing parenthesis, and only
     * rows with dr=0 change.
     */
    private static final String updateSql = "update cmpt_mq_log set mq_send_status=?,send_time=?,update_time=? where dr=0 and id in (";

    public void insert(MqLogEo eo) {
        // A caller-supplied id is kept; otherwise a distributed id is assigned and written back to
        // the entity.
        if (eo.getId() == null) {
            eo.setId(IdGenrator.getDistributedId());
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        execute(insertSql, eo.getId(), eo.getMqTopic(), eo.getMqQueue(), eo.getMqRoutingKey(), eo.getMqMessage(), eo.getMqSendType(),
                eo.getMqSendStatus(), eo.getFailReason(), eo.getClassName(), eo.getRemark(), eo.getTenantId(), eo.getCreatePerson(), now, now);
    }

    /**
     * 标为已发送
     */
    public void updateByIds(List<Long> ids) {
        // A null or empty list does nothing, which avoids an empty "in ()" clause.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Status and two timestamps fill the first slots and the ids follow; for ids [7, 9] the
        // SQL ends "in (?,?)" and the params are [YES, now, now, 7, 9].
        Object[] params = new Object[ids.size() + 3];
        params[0] = MQConstants.MQ_SEDN_STATUS_YES;
        params[1] = now;
        params[2] = now;
        for (int i = 0; i < ids.size(); i++) {
            params[i + 3] = ids.get(i);
        }
        execute(updateSql + StringUtils.repeat("?", ",", ids.size()) + ")", params);
    }

    private void execute(String sql, Object... params) {
        DataSource dataSource = (DataSource) MqLogConfig.getInstance().getBean("dataSource");
        if (dataSource == null) {
            throw new BusinessRuntimeException("MQ日志未配置数据源");
        }
        // Connection and statement are closed on exit; no explicit commit is issued, so the write
        // relies on the connection's auto-commit setting.
        try (Connection conn = dataSource.getConnection(); PreparedStatement statement = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1.
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        } catch (Exception e) {
            throw new BusinessRuntimeException("写MQ日志出错", e);
        }
    }
}
