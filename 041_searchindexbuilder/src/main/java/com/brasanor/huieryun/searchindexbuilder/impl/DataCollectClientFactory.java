/*
 * Chooses the IDataCollectClient bean from the synchronisation mode read from
 * huieryun.searchindexbuilder.synchro.mode, which defaults to localCall.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.searchindexbuilder.api.IDataCollectClient;
import com.brasanor.huieryun.searchindexbuilder.constant.SynchroModeEnum;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

public class DataCollectClientFactory {

    @Autowired
    private ApplicationContext applicationContext;

    @Value("${huieryun.searchindexbuilder.synchro.mode:localCall}")
    private String synchroMode;

    private static final String MQ_CLIENT_BEAN_NAME = "mqDataCollectClient";
    private Map<String, String> clientConfigToSpringName = new HashMap<String, String>() {
        private static final long serialVersionUID = 4088961252302986055L;

        {
             put(SynchroModeEnum.MQ.getName(), MQ_CLIENT_BEAN_NAME);
        }
    };

    public IDataCollectClient getClient(){
        // Unknown modes fall back to mqDataCollectClient. That is also the only mapped bean name,
        // so every mode value, including localCall, yields that bean.
        String clientBeanName = clientConfigToSpringName.getOrDefault(synchroMode, MQ_CLIENT_BEAN_NAME);
        return applicationContext.getBean(clientBeanName, IDataCollectClient.class);
    }

}
