package com.brasanor.huieryun.opensearch.enums;

/**
 * One constant per suggester kind: completion, phrase, term.
 */
public enum SuggestType {
	
	/** 完成命令 */
	COMPLETION,
	/** 词组命令 */
	PHRASE,
	/** 词语命令  */
	TERM;
}
