/*
 * Keys for the environment properties this builder reads, such as app name, sync mode, Redis
 * database index, MQ topic and queue, and index name prefix. It also holds String.format patterns
 * for index instance names and mapping resource paths, plus a fixed batch size. The conditions
 * compare app.name against the two app name values here to decide whether the item index or log
 * shipping beans are registered.
 */
package com.brasanor.huieryun.searchindexbuilder.constant;

/**
 * 静态常量
 * 
 *
 */
public interface SearchIndexBuilderConstant {
    /**
     * <b>cvs-config</b>中定义search一级目录的key
     */
	public static final String CATALOG_FIRST_LEVEL = "huieryun.search.catalog.firstlevel";

    /**
     * <pre>
     * 当ES同一个服务的多个实例很多的时候(例如:6-10个),indices创建后往集群节点分配的分片个数可能不均衡
     * 因此需要为indices名称追加一些特别的前缀,这样连续创建indices的名称不一样,就达到这些indices里的shards均衡分配的效果。
     * 
     * <b>cvs-config</b>中定义indices创建时追加的名称前缀
     * huieryun.searchindexbuilder.indexname.prefix=2080
     * </pre>
     * 
     */
	public static final String INDICES_BUILD_PREFIX = "huieryun.searchindexbuilder.indexname.prefix";
	
	/**
	 * Mapper 接口命名时采用的后缀
	 */
	public static final String MAPPER_SUFFIX = "Mapper";
	
	/**
	 * <pre>
	 * indices初始化标识
	 * 
	 * huieryun.searchindexbuilder.indicesInitFlag=false
	 * 1、= false，表示indices在当前服务启动时初始化
	 * 2、!= false，可以为其他任何值，表示indices业务初始化在独立的机器或容器中
	 * </pre>
	 */
	public static final String INDICES_INIT_FLAG = "huieryun.searchindexbuilder.indicesInitFlag";
	
	/**
	 * 所有的IndicesBuilderService命名时采用的后缀
	 */
	public static final String INDICES_SERVICE_SUFFIX = "IndexBuilderService";
	
	/**
	 * indices 名称，由配置的IndicesName和indices创建时间拼串而成，即indices实例名称
	 * 
	 * 例如：origiIndexName_1384488921000
	 */
	public static final String INDICES_NAME_FORMATE = "%s_%s";
	
	/**
	 * indices的mapping配置json文件的路径
	 */
	public static final String INDICES_MAPPING_PATH_FORMATE = "/mappings/%s.json";

    /**
     * <b>cvs-config</b> 中定义synchro模式 
     * 例如：huieryun.searchindexbuilder.synchro.mode=
     * 
     * mq 通过mq消息异步传输数据到ES中
     * localCall 通过ES API 限制发送数据到ES中
     * 
     */
	public static final String SYNCHRO_MODE = "huieryun.searchindexbuilder.synchro.mode";
	
	/**
     * <b>cvs-config</b> 中定义redis 存放缓存的库索引号 
     * 例如：huieryun.searchindexbuilder.redis.dbIndx=10
     * 
	 */
	public static final String REDIS_DB_INDEX = "huieryun.searchindexbuilder.redis.dbIndx";

	/**
     * <b>cvs-config</b> 中定义application 
     * 例如：app.name=searchindexbuilder
     * 
     */
	public static final String APP_NAME = "app.name";
	
	/**
	 * ItemIndexCondition compares this with app.name ignoring case, and treats an unset app.name
	 * the same as this value.
	 */
	public static final String DEFAULT_APP_NAME = "searchindexbuilder";
	/**
	 * The only app.name value, case aside, that LogIndexCondition accepts.
	 */
	public static final String LOG_SHIPPER_APP = "logshipper";
	
	/**
	 * These two hold property keys, not the registry objects themselves; the values are looked up
	 * under these names.
	 */
	public static final String CACHE_REGISTRY_VO = "huieryun.cacheregistryvo";
	
	public static final String MESSAGE_REGISTRY_VO = "huieryun.messageregistryvo";
	
	/**
	 * Fixed at 1000, the same count as the LIMIT in the BaseMapper findMaxId examples.
	 */
	public static final int BATCH_SIZE = 1000;
	
	/**
	 * The topic and queue names come from configuration under these keys; only the keys are fixed
	 * here.
	 */
	public static final String MQ_TOPIC_NAME = "huieryun.datadistribute.mqtopic";
	
	public static final String MQ_QUEUE_NAME = "huieryun.searchindexbuilder.queuename";
}
