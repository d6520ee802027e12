/*
 * Intercepts methods carrying EnableOperateLog and records an operation log entry before the
 * method runs. The entry holds the annotation's module and content, the current HTTP request's URI
 * and client IP, the ServiceContext user and tenant, and the call's named arguments. It is built
 * into an OperateLogDto, wrapped in a LogDto, serialized to JSON with fastjson and handed to
 * OperatorLogger. An exception while building or writing the entry is logged and swallowed, and
 * the intercepted call still runs.
 */
package com.brasanor.huieryun.log.aop;

import com.alibaba.fastjson.JSONArray;
import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.log.LogUtil;
import com.brasanor.huieryun.log.operatelog.OperatorLogger;
import com.brasanor.huieryun.log.operatelog.annotation.EnableOperateLog;
import com.brasanor.huieryun.log.operatelog.dto.LogDto;
import com.brasanor.huieryun.log.operatelog.dto.OperateLogDto;

import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Order(8)
public class OperateLogAspect {
    private static Logger logger = LoggerFactory.getLogger(OperateLogAspect.class);

    /**
     * Shared by all calls; DateTimeFormatter is immutable and thread-safe.
     */
    private static final DateTimeFormatter DF_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Pointcut("@annotation(com.brasanor.huieryun.log.operatelog.annotation.EnableOperateLog)")
    private void annotationAop() {

    }

    @Around("annotationAop()")
    public Object controllerAround(ProceedingJoinPoint point) throws Throwable {
        try {
            String className = point.getTarget().getClass().getName();
            Class<?> clazz = Class.forName(className);
            Signature signature = point.getSignature();
            MethodSignature methodSignature = (MethodSignature) signature;
            Method targetMethod = methodSignature.getMethod();
            // The method is looked up on the target's own class by name and parameter types, so
            // the annotation is read from that declaration. If the class only inherits the method,
            // getDeclaredMethod throws and the catch below skips the log entry.
            Method realMethod = point.getTarget().getClass().getDeclaredMethod(signature.getName(),
                    targetMethod.getParameterTypes());
            OperateLogDto logDto = new OperateLogDto();
            doMakeLogDto(className, clazz, realMethod, methodSignature, point, logDto);
            LogDto vo = new LogDto(logDto);
            String json = JSONArray.toJSONString(vo);
            OperatorLogger.log(json);
        } catch (Exception e) {
            logger.error("日志拦截组件异常", e);
        }
        // Runs outside the try, so the target is invoked whether or not logging succeeded, and its
        // own exceptions propagate unchanged.
        return point.proceed();
    }

    private void doMakeLogDto(String classType, Class<?> clazz, Method realMethod, MethodSignature methodSignature,
                              ProceedingJoinPoint point, OperateLogDto logDto) {
        // Outside a servlet request the holder returns null, which leaves request null, so URL and
        // IP are not set. Non-servlet attributes would make the cast throw, and controllerAround
        // catches that.
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletRequest request = sra != null ? sra.getRequest() : null;
        String operateModel = "";
        String operateContent = "";

        // If the annotation is not found on the resolved method, module and content stay as empty
        // strings.
        if (realMethod.isAnnotationPresent(EnableOperateLog.class)) {
            EnableOperateLog aop = realMethod.getAnnotation(EnableOperateLog.class);
            operateModel = aop.operateModel();
            operateContent = aop.operateContent();
        }
        Map<String, Object> paras = getArgsMap(methodSignature.getParameterNames(), point.getArgs());
        // 操作模块
        logDto.setOperateModel(operateModel);
        // 操作内容
        logDto.setOperateContent(operateContent);
        logDto.setOperatorId(ServiceContext.getContext().getRequestUserId());
        // 操作url
        if (request != null) {
            logDto.setUrl(request.getRequestURI());
        }
        // 操作人
        logDto.setOperator(ServiceContext.getContext().getRequestUserCode());
        // 创建人
        logDto.setCreatePerson(ServiceContext.getContext().getRequestUserCode());
        // Arguments are serialized by name, e.g. a method (String code, int n) called with ("A",
        // 2) gives {"code":"A","n":2}. Key order follows the HashMap.
        logDto.setOperateParameter(JSONArray.toJSONString(paras));
        if (request != null) {
            logDto.setIpAddress(LogUtil.getRemoteIp(request));
        }
        // One timestamp in yyyy-MM-dd HH:mm:ss is reused, so operate, create and update times are
        // identical. The id set just below is the current epoch millisecond.
        String nowTime = DF_DATE_TIME.format(LocalDateTime.now());
        logDto.setId(System.currentTimeMillis());
        logDto.setTenantId(ServiceContext.getContext().getRequestTenantId());
        logDto.setOperateTime(nowTime);
        logDto.setCreateTime(nowTime);
        logDto.setUpdateTime(nowTime);
        logDto.setCreatePerson(ServiceContext.getContext().getRequestUserCode());
        logDto.setUpdatePerson(ServiceContext.getContext().getRequestUserCode());
        logDto.setDr(0);
    }

    /**
     * Method 参数组装
     */
    private Map<String, Object> getArgsMap(String[] paramsNames, Object[] objects) {
        // Pairs names and values by position, so the values array is expected to be at least as
        // long as the names array.
        Map<String, Object> resultMap = new HashMap<>();
        for (int i = 0; i < paramsNames.length; i++) {
            resultMap.put(paramsNames[i], objects[i]);
        }
        return resultMap;
    }

}
