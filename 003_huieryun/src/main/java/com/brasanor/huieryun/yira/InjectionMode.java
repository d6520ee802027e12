package com.brasanor.huieryun.yira;

/**
 * CubeMethodExtImpl uses REPLACE when injectionMode is not given.
 */
public enum InjectionMode {
    /*
     * 替换掉原来的方法
     */
    REPLACE,

    /*
     * 在原方法的最前面插入执行
     */
    BEFORE,

    /*
     * 在原方法的最后面插入执行
     */
    AFTER,

    /*
     * chains new injection method to old,then replace the method.
     */
    CHAIN
}
