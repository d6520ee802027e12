/*
 * Enumerates object kinds, each bound to a fixed string returned by getValue; apiImpl and
 * serviceImpl keep their camel case.
 */
package com.brasanor.huieryun.rase.annotation;

public enum RaseObjectType {
	REST("rest"),
	API("api"),
	APIIMPL("apiImpl"),
	ISERVICE("iservice"),
	SERVICEIMPL("serviceImpl"),
	DSL("dsl"),
	DAS("das"),
	MAPPER("mapper"),
	EO("eo"),
	DTO("dto");
	private String strValue;
	private RaseObjectType(String strValue){
		this.strValue=strValue;
	}
	public String getValue() {
		return strValue;
	}
}
