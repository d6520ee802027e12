/*
 * Names the parameters under which SmsSDKClient stores mobiles, template id and template values in
 * the inherited request data map.
 */
package com.brasanor.huieryun.apihub.sdkclient.sms;

import com.brasanor.huieryun.apihub.sdkclient.base.SdkRequest;

public class SmsSdkRequest extends SdkRequest {
    /*
     * 短信接口对应参数常量
     * */
    //手机号(多个手机号,中间用","分隔)
    public static final String PARAM_MOBILES   = "mobiles";
    //模板id
    public static final String PARAM_TPLID     = "tpl_id";
    //模板数据
    public static final String PARAM_TPLVALUE  = "tpl_value";
}
