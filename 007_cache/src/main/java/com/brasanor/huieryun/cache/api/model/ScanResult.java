/*
 * Holds one page of a SCAN-style iteration: the cursor to pass to the next call and the elements
 * this call returned.
 */
package com.brasanor.huieryun.cache.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * SCAN类命令的结果：游标（0表示遍历完成）与本次取到的元素
 */
public class ScanResult<T> implements Serializable {

	private static final long serialVersionUID = 5946553312767466466L;

	private long curosr;

	/**
	 * Null until setResults is called.
	 */
	private List<T> results;

	public long getCurosr() {
		return curosr;
	}

	public void setCurosr(long curosr) {
		this.curosr = curosr;
	}

	public List<T> getResults() {
		return results;
	}

	public void setResults(List<T> results) {
		this.results = results;
	}
}
