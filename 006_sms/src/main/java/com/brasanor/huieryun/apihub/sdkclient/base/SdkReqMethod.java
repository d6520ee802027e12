/*
 * The two HTTP methods the SDK client can use.
 */
package com.brasanor.huieryun.apihub.sdkclient.base;

/**
 * 〈请求方法〉<br>
 */
public enum SdkReqMethod {
    GET,
    POST
}
