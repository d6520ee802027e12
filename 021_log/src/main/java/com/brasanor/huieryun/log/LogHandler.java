/*
 * Around every method under the com.brasanor.yundt packages, except methods in config packages,
 * this aspect makes sure the ServiceContext carries a request id, copies that id into the SLF4J
 * MDC, runs the method and measures its wall-clock time. An id is generated only when the context
 * has none. Nested intercepted calls in one context therefore share the same id.
 */
package com.brasanor.huieryun.log;

import com.brasanor.app.ServiceContext;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.annotation.Order;

/**
 * 日志拦截切面，负责写入requestId及方法耗时等MDC信息
 */
@Aspect
@Order(1)
@Deprecated
public class LogHandler implements LogConstants {
    private static final Logger logger = LoggerFactory.getLogger(LogHandler.class);

    @Around("!execution(* com.brasanor..config.*.*(..)) && execution(* com.brasanor.yundt..*.*(..))")
    public Object logAround(final ProceedingJoinPoint joinPoint) throws Throwable {

        String methodName = joinPoint.getSignature().getDeclaringTypeName() + "."
                + joinPoint.getSignature().getName();

        /**
         * 直接从ServiceContext获取requestId
         */
        String requestId = ServiceContext.getContext().getAttachment("yes.req.requestId");
        // Storing the new id back in the context makes later intercepted calls in the same context
        // reuse it instead of generating another.
        if (requestId == null) {
            requestId = RequestId.createReqId();
            ServiceContext.getContext().setAttachment("yes.req.requestId", requestId);
        }

        MDC.put("yes.req.requestId", requestId);
        // 执行
        Object obj = null;
        try {
            final Long startTime = System.currentTimeMillis();
            obj = joinPoint.proceed();
            final Long endTime = System.currentTimeMillis();

            // Millisecond difference, e.g. a start of 1000 and an end of 1250 give "250". This
            // step is skipped when proceed throws.
            final Long elapsedTime = endTime - startTime;

            MDC.put("elapsedTime", elapsedTime.toString());
            MDC.put("handlerMethod", methodName);

            MDC.remove("elapsedTime");
            MDC.remove("handlerMethod");
        } catch (Exception e) {
            throw e;
        }
        return obj;
    }

}
