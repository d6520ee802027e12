/*
 * Names the retryer implementations; the auto-configuration passes GUAVA to RetryerFactory.
 */
package com.brasanor.huieryun.retry.enums;

public enum RetryerTypeEnum {
    //guava重试方法
    GUAVA
}
