/*
 * Tests SmsSDKClient against a local apihub stub that records each message it accepts. A good send
 * returns code 0 and reaches the stub with its mobiles, template id and values. An empty mobile
 * list, a wrong apikey or a stopped stub come back as result codes, not exceptions. Each test
 * starts a new stub and stops it afterwards.
 */
package com.brasanor.huieryun.apihub.sdkclient.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.apihub.sdkclient.base.SdkReqMethod;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.apihub.SmsApihubStub;

class SmsSDKClientTest {
    private SmsApihubStub apihub;

    private String url;

    @BeforeEach
    void startApihub() throws Exception {
        // Port 0 lets the stub take a free port, which getPort then reports for the URL; the stub
        // accepts "test-apikey".
        apihub = new SmsApihubStub(0, "test-apikey").start();
        url = "http://127.0.0.1:" + apihub.getPort() + "/apihubservice/api/v1/sms/yx/send";
    }

    @AfterEach
    void stopApihub() {
        apihub.stop();
    }

    /**
     * A client pointed at the stub with POST and template "123"; only the apikey varies per test.
     */
    private SmsSDKClient client(String apikey) {
        SmsSDKClient client = new SmsSDKClient();
        client.setRequestUrl(url);
        client.setApikey(apikey);
        client.setRequestMethod(SdkReqMethod.POST);
        client.setTplId("123");
        return client;
    }

    @Test
    void sendsTheTemplateToTheMobiles() {
        SmsSDKClient client = client("test-apikey");
        client.setMobiles(Arrays.asList("13800000000", "13900000000"));
        // The stub's copy of the values is compared with this map by equals.
        Map<String, String> values = new LinkedHashMap<>();
        values.put(SmsSDKClient.TPLVALUE_USERNAME, "小明");
        values.put(SmsSDKClient.TPLVALUE_VERIFYCODE, "8086");
        client.setTplValue(values);

        SmsSdkResponse response = client.request();

        assertEquals(0, response.getResultCode());
        assertEquals(1, apihub.getMessages().size());
        SmsApihubStub.Message message = apihub.getMessages().get(0);
        assertEquals(Arrays.asList("13800000000", "13900000000"), message.mobiles);
        assertEquals("123", message.tplId);
        assertEquals(values, message.tplValue);
    }

    @Test
    void refusalsAndNetworkErrorsComeBackAsResultCodes() {
        SmsSDKClient noMobiles = client("test-apikey");
        noMobiles.setMobiles(Collections.emptyList());
        // Empty mobiles give 10002 and a wrong key gives 10001, and neither request adds a message
        // to the stub.
        assertEquals(10002, noMobiles.request().getResultCode());

        SmsSDKClient wrongKey = client("other-apikey");
        wrongKey.setMobiles(Collections.singletonList("13800000000"));
        assertEquals(10001, wrongKey.request().getResultCode());
        assertTrue(apihub.getMessages().isEmpty());

        // With the stub stopped the request fails on the network, and the client returns code
        // 100000 with "Internal error" instead of throwing.
        apihub.stop();
        SmsSdkResponse down = wrongKey.request();
        assertEquals(100000, down.getResultCode());
        assertEquals("Internal error", down.getResultMsg());
    }
}
