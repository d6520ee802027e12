/*
 * The type that SmsSDKClient.request() parses JSON replies into.
 */
package com.brasanor.huieryun.apihub.sdkclient.sms;

import com.brasanor.huieryun.apihub.sdkclient.base.SdkResponse;

public class SmsSdkResponse extends SdkResponse {
}
