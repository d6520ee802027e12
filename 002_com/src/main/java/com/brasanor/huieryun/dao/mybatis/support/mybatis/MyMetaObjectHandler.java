/*
 * Fills audit and scoping columns when MyBatis-Plus inserts or updates a row, taking the current
 * user, tenant and instance from ServiceContext. On insert, tenantId and instanceId are set
 * wherever a setter exists and fall back to -1 when the context has none. BaseEo objects then get
 * createPerson/updatePerson, Date timestamps and dr 0, while Entity objects get createBy/updateBy
 * and LocalDateTime timestamps. On update only Entity objects that are not BaseEo are touched,
 * refreshing updateBy and updateTime.
 */
package com.brasanor.huieryun.dao.mybatis.support.mybatis;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.brasanor.app.ServiceContext;
import com.brasanor.eo.BaseEo;
import com.brasanor.huieryun.dao.entity.Entity;

import java.time.LocalDateTime;
import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一字段填充
 *
 */
public class MyMetaObjectHandler implements MetaObjectHandler {
    private static final Logger logger = LoggerFactory.getLogger(MyMetaObjectHandler.class);

    @Override
    public void insertFill(MetaObject metaObject) {
        try {
            // A missing user code becomes "", so the person and by columns receive an empty string
            // instead of null.
            String requestUserCode = ObjectUtil.defaultIfNull(ServiceContext.getContext().getRequestUserCode(),"");

            if (metaObject.hasSetter("tenantId")) {
                Long tenantId = ObjectUtil.defaultIfNull(ServiceContext.getContext().getRequestTenantId(),-1L);
                fillStrategy(metaObject, "tenantId",tenantId);
            }

            if (metaObject.hasSetter("instanceId")) {
                Long instanceId = ObjectUtil.defaultIfNull(ServiceContext.getContext().getRequestInstanceId(),-1L);
                fillStrategy(metaObject, "instanceId",instanceId);
            }

            // eo实体类填充公共字段
            if(metaObject.getOriginalObject() instanceof BaseEo){
                // One Date instance is shared, so a new BaseEo gets identical createTime and
                // updateTime values.
                Date currentDate = new Date();
                fillStrategy(metaObject, "createPerson", requestUserCode);
                fillStrategy(metaObject, "createTime",currentDate);
                fillStrategy(metaObject, "updatePerson", requestUserCode);
                fillStrategy(metaObject, "updateTime",currentDate);
                fillStrategy(metaObject, "dr", 0);
                // Returning here keeps a BaseEo from also receiving the Entity fills below.
                return;
            }

            // entity类填充公共字段
            if(!(metaObject.getOriginalObject() instanceof Entity)){
                return;
            }

            fillStrategy(metaObject, "createTime",LocalDateTime.now());
            fillStrategy(metaObject, "updateTime",LocalDateTime.now());
            fillStrategy(metaObject, "createBy", requestUserCode);
            fillStrategy(metaObject, "updateBy", requestUserCode);

        }catch (Exception e){
            // Any exception, for example from ServiceContext, is logged and swallowed, so the
            // insert goes on with whatever fields were filled before the failure.
            logger.error("insertFill failure!",e);
        }
    }


    @Override
    public void updateFill(MetaObject metaObject) {
        if(metaObject.getOriginalObject() instanceof BaseEo){
            return;
        }

        if(!(metaObject.getOriginalObject() instanceof Entity)){
            return;
        }

        String requestUserCode = ObjectUtil.defaultIfNull(ServiceContext.getContext().getRequestUserCode(),"");
        this.strictUpdateFill(metaObject,"updateBy",String.class,requestUserCode);
        this.strictUpdateFill(metaObject, "updateTime", LocalDateTime.class, LocalDateTime.now());
    }
}
