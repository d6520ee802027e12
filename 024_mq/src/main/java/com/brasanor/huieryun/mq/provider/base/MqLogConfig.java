/*
 * Keeps one process-wide instance over a static name-to-object registry; addBean replaces any
 * earlier entry under the same name, and getBean returns null for unknown names.
 */
package com.brasanor.huieryun.mq.provider.base;

import java.util.HashMap;
import java.util.Map;

public class MqLogConfig {
	
	private static MqLogConfig mqLogConfig = new MqLogConfig();
	private static Map<String, Object> beanMap = new HashMap<String, Object>();
	
	private MqLogConfig(){
		
	}
	
	public static MqLogConfig getInstance() {
		return mqLogConfig;
	}
	
	public void addBean(String beanName, Object obj) {
		beanMap.put(beanName, obj);
	}

	public Object getBean(String beanName) {
		return beanMap.get(beanName);
	}

}
