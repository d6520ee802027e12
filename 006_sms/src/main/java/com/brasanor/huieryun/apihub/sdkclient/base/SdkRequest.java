/*
 * Lombok data holder for one SDK call: target URL, API key, string parameters and request method.
 */
package com.brasanor.huieryun.apihub.sdkclient.base;

import java.util.Map;

import lombok.Data;

/**
 * 〈apihub请求〉<br>
 */
@Data
public class SdkRequest {
    private String requestUrl;

    private String apikey;

    private Map<String, String> requestData;

    private SdkReqMethod sdkReqMethod;
}
