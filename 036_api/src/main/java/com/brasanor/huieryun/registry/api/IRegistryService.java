package com.brasanor.huieryun.registry.api;

import com.brasanor.huieryun.registry.vo.RegistryItemVo;

import java.util.Map;

/**
 * 配置服务接口
 */
public interface IRegistryService {
    /**
     * Provider type names that RegistryServiceFactory maps to implementation classes. "diamond"
     * selects the EDAS provider and is the default when no type is given outside the Spring Cloud
     * deploy environment.
     */
    String CONFIGSERVICE_EDAS = "diamond";
    String CONFIGSERVICE_ETCD = "etcd";
    String CONFIGSERVICE_NACOS = "nacos";
    String CONFIGSERVICE_ZOOKEEPER = "zookeeper";
    /**
     * Default type when no type is given and DeployEnv reports Spring Cloud.
     */
    String CONFIGSERVICE_SC_CONFIG = "springcloudconfig";
    /**
     * Selects LocalFileRegistryService. Like every other type, it is resolved by class name at
     * runtime.
     */
    String CONFIGSERVICE_LOCALFILE = "localfile";



    /**
     * 初始化注册服务
     * @param serviceEndpoints 服务点
     * @param group 组名
     */
    void init(String[] serviceEndpoints, String group);

    /**
     * 上传配置,使用默认分组.
     *
     * @param key 键
     * @param value 值
     * @return 成功或失败
     */
    boolean put(String key, String value);

    /**
     * 上传配置
     *
     * @param group 组名, 如项目名
     * @param key   键
     * @param value 值
     * @return 成功或失败
     */
    boolean put(String group, String key, String value);

    /**
     * 将对象序列化为json，然后上传, 使用默认分组
     */
    boolean putObject(String key, Object value);

    /**
     * 将对象序列化为YAML，然后上传
     */
    boolean putObjectAsYaml(String key, Object value);

    /**
     * 将对象序列化为json，然后上传
     * @param group，分组
     */
    boolean putObject(String group, String key, Object value);


    /**
     * 将对象序列化为YAML，然后上传
     * @param group，分组
     */
    boolean putObjectAsYaml(String group, String key, Object value);

    /**
     * 获取值
     *
     * @param key 键
     * @return 值
     */
    String get(String key);


    /**
     * 获取给定分组的值
     *
     * @param group 组名, 如项目名
     * @param key   键
     */
    String get(String group, String key);

    /**
     * 获取对象
     */
    <T> T getObject(String key, Class<T> valueClass);

    /**
     * 获取YAML转化的对象
     */
    <T> T getObjectByYaml(String key, Class<T> valueClass);


    /**
     * 获取给定分组下的对象
     */
    <T> T getObject(String group, String key, Class<T> valueClass);

    /**
     * 获取给定分组下YAML转化的对象
     */
    <T> T getObjectByYaml(String group, String key, Class<T> valueClass);

    /**
     * 获取YAML转化的Map
     */
    Map<String, Object> getMapByYaml(String key);

    /**
     * 获取给定分组下YAML转化的Map
     */
    Map<String, Object> getMapByYaml(String group, String key);

    /**
     * 获取多个配置项对应的YAML转化的Map，如果配置项重复
     * <p>则后面配置的会覆盖前面
     * </p>
     */
    Map<String, Object> getMapByYaml(String[] keys);


    /**
     * 获取给定分组下多个配置项Key对应的YAML转化的Map，如果配置项重复
     * <p>则后面配置的会覆盖前面
     * </p>
     */
    Map<String, Object> getMapByYaml(String group, String[] keys);


    /**
     * 根据key前缀获取前缀对应的名值对
     *
     * @return 给定前缀key和对应的值
     */
    RegistryItemVo[] getPrefix(String group, String keyPrefix);

    /**
     * 根据key前缀获取前缀对应的名值对
     *
     * @return 给定前缀key和对应的值
     */
    RegistryItemVo[] getPrefix(String keyPrefix);


    /**
     * 删除键值对
     *
     * @param key 键
     */
    void delete(String key);

    /**
     * 删除某一分组下键值对
     *
     * @param group 组名
     * @param key   键
     */
    void delete(String group, String key);

    /**
     * 监控某项key值的改变
     */
    void watch(String key, RegistryChangeListener registryChangeListener);

    /**
     * 监控分组下key的值改变
     */
    void watch(String group, String key, RegistryChangeListener registryChangeListener);



}
