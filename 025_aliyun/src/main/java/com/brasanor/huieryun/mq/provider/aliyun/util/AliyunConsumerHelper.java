/*
 * Builds the Properties for an Aliyun MQ client from a registry entry, mapping username and
 * password to AccessKey and SecretKey and placing the address string under NAMESRV_ADDR or ONSAddr
 * according to the tunnel.
 */
package com.brasanor.huieryun.mq.provider.aliyun.util;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.mq.constant.TunnelType;
import com.brasanor.huieryun.mq.vo.MessageRegistryVo;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunConsumerHelper {

    private static Logger logger = LoggerFactory.getLogger(AliyunConsumerHelper.class);

    public static Properties getProperties(MessageRegistryVo messageRegistryVo) {
        Properties properties = new Properties();
        properties.setProperty("AccessKey", messageRegistryVo.getUsername());
        properties.setProperty("SecretKey", messageRegistryVo.getPassword());
        // The SINGLE tunnel and the literal "nameServer" both use the name-server key; any other
        // tunnel, including null, falls to ONSAddr.
        if (TunnelType.SINGLE.getName().equals(messageRegistryVo.getTunnel())) {
            properties.setProperty("NAMESRV_ADDR", messageRegistryVo.getAddressesString());
        } else if ("nameServer".equals(messageRegistryVo.getTunnel())) {
            properties.setProperty("NAMESRV_ADDR", messageRegistryVo.getAddressesString());
        } else {
            properties.setProperty("ONSAddr", messageRegistryVo.getAddressesString());
        }

        // The guard skips the copy and JSON work when info logging is off.
        if (logger.isInfoEnabled()) {
            // keep the secret key out of the log
            Properties loggedProperties = new Properties();
            // Removing from a copy leaves SecretKey in the returned properties.
            loggedProperties.putAll(properties);
            loggedProperties.remove("SecretKey");
            logger.info("aliyun mq properties:{}", JSON.toJSONString(loggedProperties));
        }

        return properties;
    }

}
