package com.brasanor.huieryun.searchindexbuilder.api;

import com.brasanor.huieryun.searchindexbuilder.dto.ShardingTableTopologyDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;

/**
 * <pre>
 * 所有业务的 Mapper 都要实现扩展该 BaseMapper
 * 
 * 例如:
 * public interface ItemMapper extends BaseMapper&lt;Long, Item&gt; {
 * 		...
 * }
 * </pre> 
 *
 * @param <K> 实体ID的类型 
 * @param <T> 实体的类型
 */
public interface BaseMapper<K, T> {

	/**
	 * <pre>
	 * --DRDS 能针对tableName 显示出底层物理表的分布
	 * show topology from tableName
	 * </pre>
	 * 
	 * @param tableName
	 * @return
	 */
	@Select("show topology from ${tableName}")
	@Results({ @Result(column = "GROUP_NAME", property = "nodeName"), @Result(column = "TABLE_NAME", property = "tableName") })
	List<ShardingTableTopologyDto> showShardingTableTopology(String tableName);
	
	/**
	 * <pre>
	 * SELECT
     *      "......"
     * FROM
     *		表名
	 * &lt;where&gt;
	 *		''
	 * &lt;/where&gt;
	 * </pre>
	 * 
	 * @return
	 */
	List<T> findAll();

	/**
	 * The drds overloads take a node name and physical table name, as returned by
	 * showShardingTableTopology (GROUP_NAME to nodeName, TABLE_NAME to tableName), so that one
	 * physical shard can be read on its own.
	 */
	List<T> findAll(@Param("drdsNodeName") String drdsNodeName, @Param("drdsTableName") String drdsTableName);
 	
	/**
	 * <pre>
	 *	SELECT
	 *		"......"
	 *	FROM
	 *		表名
	 *	&lt;where&gt;
	 *		1 = 1
	 *		&lt;if test='entry != null'&gt;
	 *			AND key = 'value'
	 *		&lt;/if&gt;
	 *		...
	 * &lt;/where&gt;
	 * </pre>
	 * 
	 * @param params 封装查询条件
	 * @return
	 */
	List<T> findAll(@Param(value = "params") Map<String, ?> params);

	List<T> findAll(@Param("drdsNodeName") String drdsNodeName, @Param("drdsTableName") String drdsTableName,
			@Param(value = "params") Map<String, ?> params);
	
	/**
	 * 查询实体的ID集合
	 * 
	 * @return
	 */
	List<K> findAllKey();

	/**
	 * <pre>
	 * SELECT
	 *		COUNT("*")
	 * FROM
	 *		表名
	 * &lt;where&gt;
	 *		1 = 1
	 * &lt;/where&gt;
	 * </pre>
	 * 
	 * @return
	 */
	long countAll();

	/**
	 * This counts the rows of one physical table only, not the logical table.
	 */
	long countAll(@Param(value = "drdsNodeName") String drdsNodeName,
			@Param(value = "drdsTableName") String drdsTableName);
	
	/**
	 * <pre>
	 * SELECT
	 *		COUNT("*")
	 * FROM
	 *		表名
	 * &lt;where&gt;
	 *		1 = 1
	 *		&lt;if test='entry != null'&gt;
	 *			AND key = 'value'
	 *		&lt;/if&gt;
	 *		...
	 * &lt;/where&gt;
	 * </pre>
	 * 
	 * @param params 封装查询条件
	 * @return
	 */
	long countAll(@Param(value = "params") Map<String, ?> params);

	/**
	 * The params conditions are applied within the one physical table.
	 */
	long countAll(@Param(value = "drdsNodeName") String drdsNodeName,
			@Param(value = "drdsTableName") String drdsTableName, @Param(value = "params") Map<String, ?> params);

	/**
	 * 返回的Map的key分别由下面的“max”和“min”
	 * "max", "min"
	 * 
	 * SELECT
	 *		MAX("id"),
	 *		MIN("id")
	 * FROM
	 *		表名
	 *		<where>
	 *			1 = 1
	 *		</where>
	 * 
	 * @return
	 */
	Map<String, K> findMaxAndMinId();

	/**
	 * 返回的Map的key分别由下面的“max”和“min”
	 * 
	 * @param drdsNodeName
	 * @param drdsTableName
	 * @return
	 * @see findMaxAndMinId
	 */
	Map<String, K> findMaxAndMinId(@Param(value = "drdsNodeName") String drdsNodeName,
			@Param(value = "drdsTableName") String drdsTableName);

	/**
	 * The map uses the same "max" and "min" keys as the unfiltered version, taken over the rows
	 * that match params.
	 */
	Map<String, K> findMaxAndMinId(@Param(value = "params") Map<String, ?> params);

	/**
	 * The max and min are computed per physical table, so they can differ from the logical table's
	 * overall bounds.
	 */
	Map<String, K> findMaxAndMinId(@Param(value = "drdsNodeName") String drdsNodeName,
			@Param(value = "drdsTableName") String drdsTableName, @Param(value = "params") Map<String, ?> params);

	/**
	 * <pre>
	 * SELECT 
	 *		"......"
	 * FROM    
	 *		表名
	 *		<where>
	 *			(id &gt;= minId and id &lt;= maxId)
	 *		</where>
	 * </pre>
	 * 
	 * @param minId  最小ID值
	 * @param maxId  最大ID值
	 * @return
	 */
	List<T> findByMaxAndMinId(@Param("minId") K minId, @Param("maxId") K maxId);
	
	/**
	 * Both bounds are inclusive, so a row whose id equals minId or maxId is returned.
	 */
	List<T> findByMaxAndMinId(@Param("drdsNodeName") String drdsNodeName, @Param("drdsTableName") String drdsTableName,
			@Param("minId") K minId, @Param("maxId") K maxId);

	/**
	 * <pre>
	 * SELECT 
	 *		"......"
	 * FROM    
	 *		表名
	 *		<where>
	 *			(id &gt;= minId and id &lt;= maxId)
	 *			<if test='entry != null'>
	 *				AND key = 'value'
	 *			</if>
	 *			...
	 *		</where>
	 * </pre>
	 * 
	 * @param minId  最小ID值
	 * @param maxId  最大ID值
	 * @param params 查询条件
	 * @return
	 */
	List<T> findByMaxAndMinId(@Param("minId") K minId, @Param("maxId") K maxId,
			@Param(value = "params") Map<String, ?> params);
	
	/**
	 * The id range and the params conditions are combined with AND.
	 */
	List<T> findByMaxAndMinId(@Param("drdsNodeName") String drdsNodeName, @Param("drdsTableName") String drdsTableName,
			@Param("minId") K minId, @Param("maxId") K maxId,
			@Param(value = "params") Map<String, ?> params);
	
	/**
	 * SELECT MAX(id) FROM (
	 * 		SELECT 
	 *			"......",
	 *			id
	 *		FROM    
	 *			表名
	 *		<where>
	 *			<if test='minId != null'>
	 *				id &gt;= minId
	 *			</if>
	 *		 </where>
	 *      ORDER BY id ASC LIMIT 1000
	 * ) aliases_m
	 *       
	 * @param minId 最小的id值
	 * @param size  查询的个数  
	 * @return 
	 */
	K findMaxId(@Param("minId") K minId, @Param("size") int size);
	
	/**
	 * Returns the largest id among the first size ids at or above minId in ascending order. With
	 * ids 1 to 2500 and size 1000, a null minId gives 1000 and a minId of 1001 gives 2000.
	 */
	K findMaxId(@Param("drdsNodeName") String drdsNodeName, @Param("drdsTableName") String drdsTableName, @Param("minId") K minId, @Param("size") int size);

	/**
	 * SELECT MAX(id) FROM (
	 * 		SELECT 
	 *			"......",
	 *			id
	 *		FROM    
	 *			表名
	 *		<where>
	 *			<if test='minId != null'>
	 *				id &gt;= minId
	 *			</if>
	 *			<if test='entry != null'>
	 *				AND key = 'value'
	 *			</if>
	 *			...
	 *		 </where>
	 *      ORDER BY id ASC LIMIT 1000
	 * ) aliases_m
	 *       
	 * @param minId 最小id值
	 * @param size  查询的个数
	 * @param params 其他非ID条件
	 * @return
	 */
	K findMaxId(@Param("minId") K minId, @Param("size") int size, @Param(value = "params") Map<String, ?> params);
	
	/**
	 * Only rows that pass the params conditions count toward size.
	 */
	K findMaxId(@Param("drdsNodeName") String drdsNodeName, @Param("drdsTableName") String drdsTableName,
			@Param("minId") K minId, @Param("size") int size, @Param(value = "params") Map<String, ?> params);
	
}
