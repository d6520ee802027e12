/*
 * Collects generated class names into three lists, one per module type, which SummaryTool writes
 * out as YAML.
 */
package com.brasanor.huieryun.xmeta.mojo.summary;

import com.brasanor.huieryun.meta.annotation.ModuleType;

import java.util.ArrayList;
import java.util.List;

public class Summary {

	private List<String> apiTypes = new ArrayList<String>();

	private List<String> bizTypes = new ArrayList<String>();

	private List<String> bootTypes = new ArrayList<String>();

	public List<String> getApiTypes() {
		return apiTypes;
	}

	public void setApiTypes(List<String> apiTypes) {
		this.apiTypes = apiTypes;
	}

	public List<String> getBizTypes() {
		return bizTypes;
	}

	public void setBizTypes(List<String> bizTypes) {
		this.bizTypes = bizTypes;
	}

	public List<String> getBootTypes() {
		return bootTypes;
	}

	public void setBootTypes(List<String> bootTypes) {
		this.bootTypes = bootTypes;
	}

	/**
	 * Adds the name to the list for its type, and any other type falls through to default and is
	 * dropped. After a setter call, names go into the list that was passed in.
	 */
	public void addType(String clazz, ModuleType moduleType) {
		switch (moduleType) {
		case API:
			apiTypes.add(clazz);
			break;
		case BIZ:
			bizTypes.add(clazz);
			break;
		case BOOT:
			bootTypes.add(clazz);
			break;
		default:
			break;
		}
	}
}
