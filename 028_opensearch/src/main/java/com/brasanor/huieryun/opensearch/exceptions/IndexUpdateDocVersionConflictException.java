/*
 * Unchecked exception for a document update that hit a version conflict. Besides the message and
 * cause it carries the index name, type name, shardId value and the retry count, all set once by
 * the constructor and exposed only through getters.
 */
package com.brasanor.huieryun.opensearch.exceptions;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Description: 索引文档版本冲突异常类
 */
public class IndexUpdateDocVersionConflictException extends RuntimeException 
{

	private static final long serialVersionUID = 3625568558648389000L;

	@ApiModelProperty(name="indexName",value="索引文档名称")
	private String indexName;
	
	@ApiModelProperty(name="typeName",value="索引文档类型名称")
	private String typeName;
	
	@ApiModelProperty(name="shardId",value="索引文档ID")
	private String shardId;
	
	@ApiModelProperty(name="retryOnConflict",value="索引更新冲突重试次数，默认为5次")
	private int retryOnConflict;
	
	/**
	 * Note the argument order: retryOnConflict comes before shardId, unlike the field order above.
	 */
	public IndexUpdateDocVersionConflictException(String indexName, String typeName, int retryOnConflict, String shardId, String message, Throwable cause)
	{
		super(message, cause);
		this.indexName = indexName;
		this.typeName = typeName;
		this.retryOnConflict = retryOnConflict;
		this.shardId = shardId;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getShardId() {
		return shardId;
	}

	public int getRetryOnConflict() {
		return retryOnConflict;
	}
	
}
