/*
 * Enumerates module kinds, each carrying a fixed lowercase string that getValue returns.
 */
package com.brasanor.huieryun.meta.annotation;

public enum ModuleType {
	API("api"),
	BIZ("biz"),
	BOOT("boot"),
	AO("ao"),
	BO("bo"),
	DAO("dao"),
	SERVICE("service"),
	STDEO("stdeo"),
	CONF("conf"),
	EVENT("event"),
	EO("eo");
	private String strValue;
	private ModuleType(String strValue){
		this.strValue=strValue;
	}
	public String getValue() {
		return strValue;
	}
	/**
	 * values() builds a new array on each call, so callers may change the result without affecting
	 * the enum.
	 */
	public static ModuleType[] getModuleTypes() {
		return ModuleType.values();
	}
}
