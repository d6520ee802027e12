/*
 * Spring MVC interceptor that admits a request only when three checks pass in order. First, the
 * "apikey" header must name a CallerPermission bean in the application context. Second, the
 * request's "sign" parameter must equal the signature that bean calculates over the other
 * parameters. Third, the bean's doAuth must grant the request path. Each failed check writes a
 * JSON RestResponse and returns false: 10005 for the key, 10006 for the signature and 10007 for
 * access. The context comes from setApplicationContext, which Spring calls before any request is
 * handled.
 */
package com.brasanor.huieryun.identity.auth.api;

import com.brasanor.rest.RestResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class AccessPermissionInterceptor implements HandlerInterceptor, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(AccessPermissionInterceptor.class);

    private ApplicationContext context;

    private static final String DEFAULT_CHARSET = "UTF-8";

    private static final String DEFAULT_CONTENTYPE = "application/json;charset=UTF-8";
    
    /**
     * One static mapper serialises every rejection body.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String apiKey = request.getHeader("apikey");

        if (StringUtils.isBlank(apiKey)) {
        	write(new RestResponse(10005, "api key校验错误"), response);
            return false;
        }

        CallerPermission permission = null;
        try {
            // The API key is used directly as a bean name, so an unknown name or a bean of another
            // type throws. The exception is only logged, permission stays null and the request is
            // rejected below.
            permission = (CallerPermission) this.context.getBean(apiKey);
        } catch (Throwable e) {
            logger.debug(e.getMessage(), e);
        }
        if (null == permission) {
            logger.debug("未找到apiKey为:{}的签名配置.访问请求被拒绝", apiKey);
            write(new RestResponse(10005, "api key校验错误"), response);
            return false;
        }

        // A TreeMap holds the parameters sorted by name, so calculateSign receives them in the
        // same order however the client arranged them.
        Map<String, Object> params = new TreeMap<String, Object>();
        this.fullQueryParams(request, params);
        // The sign is removed before the local signature is calculated, so it is never part of its
        // own input.
        String sign = (String) params.remove("sign");
        if (StringUtils.isEmpty(sign)) {
            logger.debug("未发现签名参数,请求非法.");
            write(new RestResponse(10006, "签名错误"), response);
            return false;
        }
        String localSign = permission.calculateSign(params, DEFAULT_CHARSET);
        if (!sign.equals(localSign)) {
            logger.debug("签名错误,本地签名结果:{},远端签名:{}", localSign, sign);
            write(new RestResponse(10006, "签名错误"), response);
            return false;
        }

        // The path is taken relative to the context path, so doAuth checks the same value whatever
        // the deployment prefix is. For example, "/ctx/api/x" with context "/ctx" becomes
        // "/api/x".
        String path = request.getRequestURI().replace(request.getContextPath(), "");
        logger.debug("请求地址:{}", path);
        if (permission.doAuth(path, apiKey)) {
            return true;
        }
        write(new RestResponse(10007, "您没有该接口的访问权限,请联系管理员申请"), response);

        return false;
    }

    private void write(RestResponse responseData, HttpServletResponse response) throws JsonProcessingException, IOException {
        response.setContentType(DEFAULT_CONTENTYPE);
        // Try-with-resources closes the stream after the body is written, so nothing more is added
        // to the rejected response.
        try (OutputStream os = response.getOutputStream()) {
        	os.write(objectMapper.writeValueAsBytes(responseData));
        }
    }

    /**
     * getParameter gives only the first value of a repeated parameter, so only that value takes
     * part in the signature.
     */
    private void fullQueryParams(HttpServletRequest request, Map<String, Object> params) {
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String key = paramNames.nextElement();
            params.put(key, request.getParameter(key));
        }
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }
}
