/*
 * Enumerates object kinds, each tied to a fixed string; APIIMPL maps to camel-case apiImpl.
 */
package com.brasanor.huieryun.meta.annotation;

public enum ObjectType {
	EO("eo"),
	DTO("dto"),
	API("api"),
	CONVERTOR("convertor"),
	APIIMPL("apiImpl"),
	REST("rest");
	private String strValue;
	private ObjectType(String strValue){
		this.strValue=strValue;
	}
	public String getValue() {
		return strValue;
	}
}
