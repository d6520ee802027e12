/*
 * Sends template-based SMS requests to an HTTP endpoint. All state lives in one SmsSdkRequest,
 * which holds the URL, apikey, method and a parameter map. The setters write mobiles, template id
 * and template values into that map as flat strings. request() then sends the map through
 * HttpUtil, with the apikey in a header, and parses the JSON reply into SmsSdkResponse. Callers
 * must set URL, apikey and method, as main does, before calling request().
 */
package com.brasanor.huieryun.apihub.sdkclient.sms;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.apihub.sdkclient.base.SdkReqMethod;
import com.brasanor.huieryun.apihub.sdkclient.util.HttpUtil;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsSDKClient {
    private static Logger logger = LoggerFactory.getLogger(SmsSDKClient.class);
    /*
     * 短信模板参数列表
     * */
    public static final String TPLVALUE_USERNAME = "username";
    /**
     * Keys for the map passed to setTplValue, as main shows.
     */
    public static final String TPLVALUE_ORDERCODE = "ordercode";
    public static final String TPLVALUE_SERVICENAME = "servicename";
    public static final String TPLVALUE_SERVICETIME = "servicetime";
    public static final String TPLVALUE_VERIFYCODE = "verifycode";
    public static final String TPLVALUE_REASON = "reason";

    /**
     * Every getter and setter here delegates to this object, so it is the only copy of the request
     * state.
     */
    private SmsSdkRequest request;

    /**
     * Leaves URL, apikey, method and data unset; they must be filled in before request().
     */
    public SmsSDKClient() {
        this.request = new SmsSdkRequest();
    }

    /**
     * 构造器
     * @param requestUrl 请求地址
     * @param apikey 应用apikey
     * @param requestData 请求参数
     * @param method 请求方法
     */
    public SmsSDKClient(String requestUrl, String apikey, Map<String, String> requestData, SdkReqMethod method) {
        this.request = new SmsSdkRequest();
        setRequestUrl(requestUrl);
        setApikey(apikey);
        setRequestMethod(method);
        // Later setter calls put entries into this same caller-supplied map, so it must accept
        // put.
        this.request.setRequestData(requestData);
    }

    public static void main(String[] args) {
        SmsSDKClient sdkClient = new SmsSDKClient();
        // The system property apihub.sms.url overrides the default endpoint.
        sdkClient.setRequestUrl(System.getProperty("apihub.sms.url", "http://apihub.example:8181/apihubservice/api/v1/sms/yx/send"));
        sdkClient.setApikey("YOUR_APIKEY");
        sdkClient.setRequestMethod(SdkReqMethod.POST);

        sdkClient.setMobiles(Lists.newArrayList("13800000000"));
        sdkClient.setTplId("123");
        Map<String, String> tplValueMap = Maps.newHashMap();
        tplValueMap.put(TPLVALUE_USERNAME, "小明调律师");
        tplValueMap.put(TPLVALUE_REASON, "就是不想让你通过");
        sdkClient.setTplValue(tplValueMap);

        SmsSdkResponse response = sdkClient.request();
        System.out.println(response.toString());
    }

    public SmsSdkResponse request() {
        SmsSdkResponse response = new SmsSdkResponse();
        try {
            logger.info("本次请求:{}", request.toString());
            System.out.println("本次请求:" + request.toString());

            Map<String, String> headers = Maps.newHashMap();
            // The apikey travels only as the "apikey" header, never inside the data map.
            headers.put("apikey", getApikey());

            String responseStr = HttpUtil.request(getRequestUrl(), getRequestMethod(), headers, getRequestData());
            response = JSON.parseObject(responseStr, SmsSdkResponse.class);
            logger.info("本次请求的响应：{}", responseStr);
            System.out.println("本次请求的响应：" + responseStr);
        } catch (IOException e) {
            logger.error("网络请求异常", e);
            response.setResultCode(100000);
            response.setResultMsg("Internal error");
        }
        return response;
    }

    public void setMobiles(List<String> mobilesList) {
        // For example, ["13800000000","13900000000"] becomes "13800000000,13900000000".
        String mobiles = Joiner.on(",").join(mobilesList);
        setRequestData(SmsSdkRequest.PARAM_MOBILES, mobiles);
    }

    public void setTplId(String tplId) {
        setRequestData(SmsSdkRequest.PARAM_TPLID, tplId);
    }

    public void setTplValue(Map<String, String> tplValueMap) {
        // For example, {username=A, reason=B} becomes "username:A,reason:B", in map iteration
        // order; commas or colons inside values are not escaped.
        String tplValueStr = Joiner.on(",").withKeyValueSeparator(":").join(tplValueMap);
        setRequestData(SmsSdkRequest.PARAM_TPLVALUE, tplValueStr);
    }

    public String getApikey() {
        return request.getApikey();
    }

    public void setApikey(String apikey) {
        this.request.setApikey(apikey);
    }

    public String getRequestUrl() {
        return request.getRequestUrl();
    }

    public void setRequestUrl(String requestUrl) {
        this.request.setRequestUrl(requestUrl);
    }

    public Map<String, String> getRequestData() {
        return request.getRequestData();
    }

    /**
     * Creates the map on first write; a repeated param overwrites the earlier value.
     */
    private void setRequestData(String param, String paramValue) {
        Map<String, String> requestData = request.getRequestData();
        if (requestData == null) {
            requestData = Maps.newHashMap();
            request.setRequestData(requestData);
        }
        requestData.put(param, paramValue);
    }

    public SdkReqMethod getRequestMethod() {
        return request.getSdkReqMethod();
    }

    public void setRequestMethod(SdkReqMethod method) {
        this.request.setSdkReqMethod(method);
    }
}
