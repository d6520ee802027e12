/*
 * Picks a subscription backend from the registry type, builds its config and client, and starts
 * the matching subscribe service on its own named thread, which feeds events to the given
 * listener. The method returns as soon as the thread has started, and it keeps no reference to the
 * thread or the service.
 */
package com.brasanor.huieryun.datasubscribe.provider;

import com.brasanor.huieryun.datasubscribe.provider.canal.CanalClient;
import com.brasanor.huieryun.datasubscribe.provider.canal.CanalConfig;
import com.brasanor.huieryun.datasubscribe.provider.canal.CanalDataSubscribeService;
import com.brasanor.huieryun.datasubscribe.provider.dts.DtsClient;
import com.brasanor.huieryun.datasubscribe.provider.dts.DtsConfig;
import com.brasanor.huieryun.datasubscribe.provider.dts.DtsDataSubscribeService;
import com.brasanor.huieryun.datasubscribe.vo.DataSubscribeRegistryVo;
import com.brasanor.huieryun.log.LoggerFactory;
import com.brasanor.lang.BusinessException;

import org.slf4j.Logger;

public class DataSubscribeServiceFactory {

    private static final Logger logger = LoggerFactory.getLogger(DataSubscribeServiceFactory.class);

    public static void createDataSubscribeService(DataSubscribeRegistryVo registryVo, DataSubcribeEventListener eventListener) throws BusinessException {

        // The type is compared case-sensitively, and a null type makes the string switch throw
        // NullPointerException.
        switch (registryVo.getType()) {
        case "canal":
            // create canal config
            CanalConfig canalConfig = new CanalConfig(registryVo);
            CanalClient canalClient = new CanalClient(canalConfig);
            // create canal service
            CanalDataSubscribeService canalDataSubscribeService = new CanalDataSubscribeService(canalClient, eventListener);
            // The canal service's run loop never returns, so each call here adds one long-lived
            // polling thread.
            Thread canalThread = new Thread(canalDataSubscribeService);
            canalThread.setName("CanalDataSubscribeServiceThread");
            canalThread.start();
            logger.info("Use canal subscribe data.");
            break;
        case "dts":
            // create dts config
            DtsConfig dtsConfig = new DtsConfig(registryVo);
            DtsClient dtsClient = new DtsClient(dtsConfig);
            // create dts service
            DtsDataSubscribeService dtsDataSubscribeService = new DtsDataSubscribeService(dtsClient, eventListener);
            // Same thread-per-call pattern as the canal branch, with the DTS service as the
            // runnable.
            Thread dtsThread = new Thread(dtsDataSubscribeService);
            dtsThread.setName("DtsDataSubscribeServiceThread");
            dtsThread.start();
            logger.info("Use dts subscribe data.");
            break;
        default:
            // Any other value, such as "Canal", is rejected before any client or thread is
            // created.
            throw new BusinessException("Data subscribe type error !");
        }
    }

}
