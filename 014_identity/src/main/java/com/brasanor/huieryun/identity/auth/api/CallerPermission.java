package com.brasanor.huieryun.identity.auth.api;

import java.util.Map;

/**
 * 〈调用方权限〉<br>
 * 以调用方的apikey为Bean名称注册，AccessPermissionInterceptor按请求头apikey查找。
 */
public interface CallerPermission {
    /**
     * 按排好序的请求参数计算签名
     */
    String calculateSign(Map<String, Object> sortedParams, String charset);

    /**
     * 调用方是否可访问该路径
     */
    boolean doAuth(String path, String apiKey);
}
