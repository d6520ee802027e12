/*
 * Holds the keys under which data distribution settings are looked up, plus an application name
 * default; the provider and consumer keys are read as system properties by the enums in this
 * package.
 */
package com.brasanor.huieryun.datadistribute.constant;

public interface Constant {
    /**
     * The property value is matched case-insensitively against DataDistributeProviderEnum names,
     * e.g. "DTS" or "dts" both select DTS.
     */
    String DATADISTRIBUTE_PROVIDER = "huieryun.datadistribute.provider";

    String DATADISTRIBUTE_MQTOPIC = "huieryun.datadistribute.mqtopic";
    
    String DATADISTRIBUTE_CANAL_CONFIG = "huieryun.datadistribute.canal";
    
    String DATADISTRIBUTE_DTS_CONFIG = "huieryun.datadistribute.dts";
    
    String MESSAGE_REGISTRY_VO = "huieryun.messageregistryvo";
    
    String DATADISTRIBUTE_CONSUMER = "huieryun.datadistribute.consumer";
    
    String LOGSHIPPER_REGISTRYVO = "huieryun.logshipper.source.registryvo";
    
    String APP_NAME = "app.name";
    String DEFAULT_APP_NAME = "searchindexbuilder";
    
    String LOG_SHIPPER_APP = "logshipper";
}
