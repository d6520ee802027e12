/*
 * Reads message log rows straight over JDBC. Both the row query and the count query build their
 * SQL text from one condition builder, setCondition, and take values from getConditionParams,
 * which must add a value for each placeholder in the same order; setParams then binds them by
 * position. Each query takes the DataSource from the MqLogConfig registry, opens a connection,
 * maps rows to MqLogEo objects or a count, wraps any failure in BusinessRuntimeException and
 * closes the connection in finally.
 */
package com.brasanor.huieryun.mq.das;

import com.brasanor.huieryun.mq.dao.MqLogQueryDto;
import com.brasanor.huieryun.mq.eo.MqLogEo;
import com.brasanor.huieryun.mq.provider.base.MqLogConfig;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.DateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;

@Service("mqLogQueryDas")
public class MqLogQueryDas {
    /**
     * The select list order fixes the column positions read in queryPageByEo, 1 for id through 16
     * for update_time; the dr=0 filter lets every added condition start with and.
     */
    private static final String sqlQuery = "select id,mq_topic,mq_queue,mq_routing_key,mq_message,mq_send_type,mq_send_status,fail_reason,class_name,remark,send_time,tenant_id,create_person,update_person,create_time,update_time from cmpt_mq_log where dr=0 ";
    private static final String countSql = "select count(*) from cmpt_mq_log where dr=0";

    private static final Logger logger = LoggerFactory.getLogger(MqLogQueryDas.class);

    /**
     * Passing null page values leaves out the limit clause, so all matching rows come back.
     */
    public List<MqLogEo> queryMqLog(MqLogQueryDto queryDto) {
        return queryPageByEo(queryDto, null, null);
    }

    public long queryCount(MqLogQueryDto queryDto) {
        long total = 0;
        Connection conn = null;
        DataSource dataSource = (DataSource) MqLogConfig.getInstance().getBean("dataSource");
        try {
            // With no dataSource bean the count stays 0 without touching the database.
            if (null != dataSource) {
                conn = dataSource.getConnection();
                String sql = getCountSql(queryDto);
                PreparedStatement statement = conn.prepareStatement(sql);
                setParams(statement, getConditionParams(queryDto));
                ResultSet resultSet = statement.executeQuery();
                // count(*) yields one row, whose first column becomes the total.
                while (resultSet.next()) {
                    total = resultSet.getLong(1);
                }
            }
        } catch (Exception e) {
            logger.error("查询日志总条数时异常");
            throw new BusinessRuntimeException("查询日志总条数时异常", e);
        } finally {
            closeConnection(conn, dataSource);
        }
        return total;
    }

    /**
     * 按条件分页查询，逐行创建eo
     */
    public List<MqLogEo> queryPageByEo(MqLogQueryDto queryDto, Integer pageNo, Integer pageSize) {
        List<MqLogEo> listResult = null;
        Connection conn = null;
        DataSource dataSource = (DataSource) MqLogConfig.getInstance().getBean("dataSource");
        try {
            // Without a dataSource bean listResult stays null, while a query with no matches
            // returns an empty list.
            if (null != dataSource) {
                conn = dataSource.getConnection();
                String sql = getQuerySql(queryDto, pageNo, pageSize);
                PreparedStatement statement = conn.prepareStatement(sql);
                setParams(statement, getConditionParams(queryDto));
                ResultSet resultSet = statement.executeQuery();
                listResult = new LinkedList<MqLogEo>();
                while (resultSet.next()) {
                    MqLogEo eo = new MqLogEo();
                    eo.setId(resultSet.getLong(1));
                    eo.setMqTopic(resultSet.getString(2));
                    eo.setMqQueue(resultSet.getString(3));
                    eo.setMqRoutingKey(resultSet.getString(4));
                    eo.setMqMessage(resultSet.getString(5));
                    // getInt and getLong return 0 for a SQL NULL, so a null send type, send status
                    // or tenant id arrives as 0.
                    eo.setMqSendType(resultSet.getInt(6));
                    eo.setMqSendStatus(resultSet.getInt(7));
                    eo.setFailReason(resultSet.getString(8));
                    eo.setClassName(resultSet.getString(9));
                    eo.setRemark(resultSet.getString(10));
                    Timestamp ts = resultSet.getTimestamp(11);
                    // Timestamps are null-checked so a NULL column leaves the date field null
                    // instead of failing on getTime.
                    if (ts != null) {
                        eo.setSendTime(new Date(ts.getTime()));
                    }
                    eo.setTenantId(resultSet.getLong(12));
                    eo.setCreatePerson(resultSet.getString(13));
                    eo.setUpdatePerson(resultSet.getString(14));
                    ts = resultSet.getTimestamp(15);
                    if (ts != null) {
                        eo.setCreateTime(new Date(ts.getTime()));
                    }
                    ts = resultSet.getTimestamp(16);
                    if (ts != null) {
                        eo.setUpdateTime(new Date(ts.getTime()));
                    }
                    listResult.add(eo);
                }
            }
        } catch (Exception e) {
            logger.error("MqLogDas::queryMqLog", e);
            throw new BusinessRuntimeException("MqLogDas::queryMqLog", e);
        } finally {
            closeConnection(conn, dataSource);
        }
        return listResult;
    }

    private String getQuerySql(MqLogQueryDto queryDto, Integer pageNo, Integer pageSize) {
        StringBuilder sql = new StringBuilder(sqlQuery);
        setCondition(queryDto, sql);
        sql.append(" order by create_time ");
        // Uses the limit offset,count form: pageNo 3 with pageSize 20 gives limit 40,20, skipping
        // the first 40 rows; paging is added only when both values are given.
        if (pageNo != null && pageSize != null) {
            sql.append(" limit ").append((pageNo - 1) * pageSize).append(",").append(pageSize);
        }
        return sql.toString();
    }

    private String getCountSql(MqLogQueryDto queryDto) {
        StringBuilder sql = new StringBuilder(countSql);
        setCondition(queryDto, sql);
        return sql.toString();
    }

    /**
     * 设置查询条件
     */
    private void setCondition(MqLogQueryDto queryDto, StringBuilder sql) {
        // Each clause added here must match, in order and in its guard, a value added by
        // getConditionParams; a guard changed in only one method shifts every later bound value
        // onto the wrong placeholder.
        if (queryDto != null) {
            if (StringUtils.isNotEmpty(queryDto.getMqTopic())) {
                sql.append(" and mq_topic=?");
            }
            if (StringUtils.isNotEmpty(queryDto.getMqQueue())) {
                sql.append(" and mq_queue=?");
            }
            if (StringUtils.isNotEmpty(queryDto.getMqRoutingKey())) {
                sql.append(" and mq_routing_key=?");
            }
            if (StringUtils.isNotEmpty(queryDto.getMqMessage())) {
                sql.append(" and mq_message like ?");
            }
            if (queryDto.getMqSendType() != null) {
                sql.append(" and mq_send_type=?");
            }
            if (queryDto.getMqSendStatus() != null) {
                sql.append(" and mq_send_status=?");
            }
            if (CollectionUtils.isNotEmpty(queryDto.getIds())) {
                // Null ids are removed from the dto's own list before placeholders are counted,
                // because getConditionParams binds only non-null ids; ids [5, null, 7] become id
                // in (?,?) with 5 and 7 bound.
                queryDto.getIds().removeAll(Collections.singleton(null));
                sql.append(" and id in (").append(StringUtils.repeat("?", ",", queryDto.getIds().size())).append(")");
            }
            if (queryDto.getId() != null) {
                sql.append(" and id=?");
            }
            // The time range is applied only when both ends are given, and both bounds are
            // exclusive.
            if (StringUtils.isNotEmpty(queryDto.getBeginTime()) && StringUtils.isNotEmpty(queryDto.getEndTime())) {
                sql.append(" and create_time > ?");
                sql.append(" and create_time < ?");
            }
        }
    }

    /**
     * 按查询条件的顺序取参数值
     */
    private List<Object> getConditionParams(MqLogQueryDto queryDto) {
        List<Object> params = new LinkedList<Object>();
        if (queryDto != null) {
            if (StringUtils.isNotEmpty(queryDto.getMqTopic())) {
                params.add(queryDto.getMqTopic());
            }
            if (StringUtils.isNotEmpty(queryDto.getMqQueue())) {
                params.add(queryDto.getMqQueue());
            }
            if (StringUtils.isNotEmpty(queryDto.getMqRoutingKey())) {
                params.add(queryDto.getMqRoutingKey());
            }
            if (StringUtils.isNotEmpty(queryDto.getMqMessage())) {
                // The message filter matches text anywhere in mq_message, since the value is
                // wrapped in % on both sides: abc binds as %abc%.
                params.add("%" + queryDto.getMqMessage() + "%");
            }
            if (queryDto.getMqSendType() != null) {
                params.add(queryDto.getMqSendType());
            }
            if (queryDto.getMqSendStatus() != null) {
                params.add(queryDto.getMqSendStatus());
            }
            if (CollectionUtils.isNotEmpty(queryDto.getIds())) {
                for (Long id : queryDto.getIds()) {
                    if (id != null) {
                        params.add(id);
                    }
                }
            }
            if (queryDto.getId() != null) {
                params.add(queryDto.getId());
            }
            if (StringUtils.isNotEmpty(queryDto.getBeginTime()) && StringUtils.isNotEmpty(queryDto.getEndTime())) {
                String endTime = queryDto.getEndTime();
                //按日期查询
                if (queryDto.getBeginTime().equals(queryDto.getEndTime())) {
                    endTime = DateUtil.format(DateUtil.addDay(DateUtil.parse(endTime), 1), "yyyy-MM-dd");
                }
                params.add(queryDto.getBeginTime());
                params.add(endTime);
            }
        }
        return params;
    }

    private void setParams(PreparedStatement statement, List<Object> params) throws SQLException {
        int index = 1;
        for (Object param : params) {
            // JDBC parameter indexes start at 1, so the first list element fills the first
            // placeholder.
            statement.setObject(index++, param);
        }
    }


    /**
     * 关闭连接，忽略关闭时的异常
     */
    private void closeConnection(Connection conn, DataSource dataSource) {
        if (conn != null) {
            try {
                // Spring's DataSourceUtils.doCloseConnection closes the connection unless the
                // DataSource is a SmartDataSource that asks to keep it open; close errors are
                // swallowed so they don't replace the query's result or exception.
                DataSourceUtils.doCloseConnection(conn, dataSource);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * 转译字符：单引号替换为双引号，反斜杠转义
     */
    public String getFilterVal(String val) {
        String strCode = "'";
        String filterCode = "\"";
        // Backslashes are doubled first, then each single quote becomes a double quote character,
        // so it's becomes it"s and one backslash becomes two; null and empty input come back
        // unchanged.
        if (StringUtils.isNotEmpty(val)) {
            String escaped = val.replace("\\", "\\\\");
            if (escaped.indexOf(strCode) > -1) {
                return escaped.replaceAll(strCode, filterCode);
            }
            return escaped;
        }
        return val;
    }
}
