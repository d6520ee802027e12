/*
 * Two logical operators, OR and AND, with Swagger model metadata.
 */
package com.brasanor.huieryun.opensearch.enums;

import io.swagger.annotations.ApiModel;

@ApiModel(value="LogicalSymbol", description="逻辑符号枚举类")
public enum LogicalSymbol {
	
	/** 或 */
	OR,
	/** 且 */
	AND;
}
