/*
 * Spring Boot application for the DAO tests. login stores, as ServiceContext attachments on the
 * current thread, the user and tenant that later queries on that thread run as.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.app.ServiceContext;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * DAO测试用的应用：扫描本包的Mapper、Das与Service
 */
@SpringBootApplication
@MapperScan("com.brasanor.huieryun.daotest")
public class DaoTestApp {

    /**
     * 设置当前线程的请求用户与租户(为null时清除)
     */
    public static void login(Long userId, String userCode, Long tenantId) {
        ServiceContext context = ServiceContext.getContext();
        // Ids are stored as strings. A null id stores null, which is how passing all nulls logs
        // out.
        context.setAttachment("yes.req.userId", userId == null ? null : userId.toString());
        context.setAttachment("yes.req.userCode", userCode);
        context.setAttachment("yes.req.tenantId", tenantId == null ? null : tenantId.toString());
    }
}
