/*
 * Unchecked exception that carries the name of an index that was not found. It sets no message or
 * cause, so toString is what reports the name.
 */
package com.brasanor.huieryun.opensearch.exceptions;

/**
 * @Description:  索引文档不存在的异常类
 */
public class IndexNotExistsException extends RuntimeException 
{
	private static final long serialVersionUID = 6764999957471703044L;

	private String indicesName;
	
	public IndexNotExistsException( String indicesName ) {
		 
		 this.indicesName = indicesName;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IndexNotExistsException [");
		// With a null name the output is just "IndexNotExistsException []".
		if (indicesName != null) {
			builder.append("indicesName=");
			builder.append(indicesName);
		}
		builder.append("]");
		return builder.toString();
	}
	
}
