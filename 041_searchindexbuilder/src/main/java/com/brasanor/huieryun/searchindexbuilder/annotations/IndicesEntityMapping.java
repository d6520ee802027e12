package com.brasanor.huieryun.searchindexbuilder.annotations;

import com.brasanor.huieryun.searchindexbuilder.constant.IndicesStructureType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 用于映射实体类和indices,使用在实体类上
 * 需要 Spring 加到实体类注册的Bean(如:Mapper Bean)上的元数据
 * </pre>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface IndicesEntityMapping {
	// There is no default, so every use of the annotation must set name.
	String name();

	/**
	 * 如果实体与ES的Index不一样,必须设置该元素
	 * 
	 * @return
	 */
	String tableName() default "";

	// Defaults to a column or field called "id" when the key has another name.
	String keyName() default "id";

	// Defaults to Long, the key type the BaseMapper usage example also uses for K.
	Class<?> keyClassType() default Long.class;

	/**
	 * indices type name
	 */
	String indicesTypeName() default "";

	/**
	 * 单表结构、分库单表结构的索引，不同结构的索引有些差别
	 */
	IndicesStructureType indicesStructureType() default IndicesStructureType.SINGLE;

	/**
	 * 当indicesStructureType = IndicesStructureType.COMPLEX时，buildAll的标识
	 */
	boolean buildAll() default true;

	/**
	 * 当indicesStructureType = IndicesStructureType.COMPLEX时，分页 indices 创建 index 标识
	 */
	boolean pageBuildIndex() default true;

	/**
	 * 当indicesStructureType = IndicesStructureType.SINGLE时,使用从Redis中取最大id的方法构建index 时,不使用
	 * Cursor 增量更新,默认为 true;当值值为 true 时,采用从 Redis 中取最大 id 增量更新
	 */
	boolean incrementUpdate() default true;

	/**
	 * 当indicesStructureType = IndicesStructureType.COMPLEX,间库分表时,是否需要去查询影响记录
	 */
	boolean drdsShardingTable() default false;
	
	/**
	 * 部分字段更新
	 */
	boolean partialUpdate() default false;

	/**
	 * indices 分片数,默认为5
	 */
	int numberOfShards() default 5;

	/**
	 * indices 副本数,默认为1
	 */
	int numberOfReplicas() default 1;
}
