/*
 * Lists the ways distributed data can be consumed and resolves the active one from the system
 * property under Constant.DATADISTRIBUTE_CONSUMER, ignoring case. isMQ and isLocalCall re-read the
 * property on every call, so a changed value takes effect at once. An unset or unknown value gives
 * null, and both checks then return false.
 */
package com.brasanor.huieryun.datadistribute.constant;

public enum DataDistributeConsumerEnum {
	/*
	 * 外部应用消费主动监听datadistry消息
	 */
	MQ("mq"),
    /*
     * 直接调用本地的处理类来进行业务系统的相关逻辑处理,比如 searchbuilder中本地调用直接的同步相关的任务
     */
    LOCAL_CALL("localCall"),
    /*
     * 直接进行本地日志打印
     */
    LOG("log")
    ;

    private String name;

    private DataDistributeConsumerEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when nothing matches, including a null name, since equalsIgnoreCase is false
     * for null; e.g. "LOCALCALL" resolves to LOCAL_CALL.
     */
    public static final DataDistributeConsumerEnum getByName(String name) {
        for (DataDistributeConsumerEnum e : values()) {
            if (e.name.equalsIgnoreCase(name)) return e;
        }
        return null;
    }
    
    public static DataDistributeConsumerEnum getDataDistributeConsumer() {
    	String dataDistributeConsumer = System.getProperty(Constant.DATADISTRIBUTE_CONSUMER);
    	for(DataDistributeConsumerEnum consumer: DataDistributeConsumerEnum.values()) {
    		if(consumer.name.equalsIgnoreCase(dataDistributeConsumer)) {
    			return consumer;
    		}
    	}
    	return null;
    }
    
    public static boolean isMQ() {
    	DataDistributeConsumerEnum consumer = getDataDistributeConsumer();
    	return null != consumer && consumer.equals(MQ);
    }
    
    public static boolean isLocalCall() {
    	DataDistributeConsumerEnum consumer = getDataDistributeConsumer();
    	return null != consumer && consumer.equals(LOCAL_CALL);
    }
}
