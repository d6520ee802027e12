/*
 * Serializable request for a batch download: one source directory plus a list of file URIs, read
 * and written through plain getters and setters.
 */
package com.brasanor.huieryun.oss.provider.domain;

import java.io.Serializable;
import java.util.List;

public class BatchDownloadParam implements Serializable {
	/**
	 * Fixed so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 2880873175224312488L;
	
	/**
     * 下载源文件路径
     */
    private String sourceFileDir;
    /**
     * 下载源文件列表（uri）
     */
    private List<String> sourceFileUriList;
    public String getSourceFileDir() {
		return sourceFileDir;
	}
	public void setSourceFileDir(String sourceFileDir) {
		this.sourceFileDir = sourceFileDir;
	}
	/**
	 * Returns the stored list itself, and returns null until a list is set.
	 */
	public List<String> getSourceFileUriList() {
		return sourceFileUriList;
	}
	public void setSourceFileUriList(List<String> sourceFileUriList) {
		this.sourceFileUriList = sourceFileUriList;
	}
}
