/*
 * Names the change-data sources that can feed data distribution and picks the active one from the
 * system property under Constant.DATADISTRIBUTE_PROVIDER, ignoring case. Each is-check re-reads
 * the property on every call and returns false when it is unset or unmatched.
 */
package com.brasanor.huieryun.datadistribute.constant;

public enum DataDistributeProviderEnum {
    CANAL("canal"),
    DTS("dts"),
    DRS("drs"),
    
    /**
     * Matched as "logShipper" in any case, so "LOGSHIPPER" and "logshipper" both select it.
     */
    LOGSHIPPER("logShipper"),
    /**
     * DRS and DTS_KAFKA have no is-check here; callers compare the result of
     * getDataDistributeProvider directly.
     */
    DTS_KAFKA("dtsKafka")
    ;

    private String name;

    private DataDistributeProviderEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public static DataDistributeProviderEnum getDataDistributeProvider() {
    	String dataDistributeProvider = System.getProperty(Constant.DATADISTRIBUTE_PROVIDER);
    	for(DataDistributeProviderEnum provider: DataDistributeProviderEnum.values()) {
    		if(provider.name.equalsIgnoreCase(dataDistributeProvider)) {
    			return provider;
    		}
    	}
    	return null;
    }
    
    public static boolean isCanal() {
    	DataDistributeProviderEnum provider = getDataDistributeProvider();
    	return null != provider && provider.equals(CANAL);
    }
    
    public static boolean isDts() {
    	DataDistributeProviderEnum provider = getDataDistributeProvider();
    	return null != provider && provider.equals(DTS);
    }
    
    public static boolean isLogShipper() {
        DataDistributeProviderEnum provider = getDataDistributeProvider();
        return null != provider && provider.equals(LOGSHIPPER);
    }
}
