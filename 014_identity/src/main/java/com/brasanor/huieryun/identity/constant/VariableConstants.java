/*
 * Mutable static holders for login-cache lifetimes, one per channel, each null until assigned.
 */
package com.brasanor.huieryun.identity.constant;

/**
 * 〈登录缓存有效期（秒），按登录渠道〉<br>
 * 为空时IdentityCommUtil取默认值。
 */
public class VariableConstants {
    public static Long CACHE_VALIDITY_TIME_WX;

    public static Long CACHE_VALIDITY_TIME_APP;

    public static Long CACHE_VALIDITY_TIME_PC;
}
