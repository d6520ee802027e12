/*
 * Creates a registry client from a provider name: the name selects a fixed implementation class
 * name, which is loaded and instantiated reflectively. init is then called with the endpoints and
 * group before the instance is returned. The Environment overload reads provider, endpoints, group
 * and cipher key from Spring properties and delegates to the first. A null provider falls back
 * according to the deployment environment.
 */
package com.brasanor.huieryun.registry.api;

import com.brasanor.app.DeployEnv;
import com.brasanor.lang.BusinessRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

public class RegistryServiceFactory {
    private static final Logger logger = LoggerFactory.getLogger(RegistryServiceFactory.class);

    public static IRegistryService createRegistryService(String configServiceType, String[] endpoints, String group) {
        AbstractRegistryService configService = null;
        // Group is checked first, so a missing group fails before any provider is resolved or
        // loaded.
        if (group == null) {
            throw new BusinessRuntimeException("Please set registry group by system parameter: -Ddtyunxi.registry.group=xxx");
        }

        if (configServiceType == null) // 根据所属分布式容器设置默认值
        {
            // Spring Cloud deployments default to springcloudconfig; every other environment
            // defaults to diamond.
            DeployEnv deployEnv = DeployEnv.getDeployEnv();
            if (DeployEnv.DEPLOY_ENV_SPRINGCLOUD == deployEnv) {
                configServiceType = IRegistryService.CONFIGSERVICE_SC_CONFIG;
            } else {
                configServiceType = IRegistryService.CONFIGSERVICE_EDAS;
            }
            
            logger.warn("Fallback to default registry service {} ",configServiceType);
        }

        String className = null;

        switch (configServiceType) {
            case IRegistryService.CONFIGSERVICE_NACOS:
                className = "com.brasanor.huieryun.registry.provider.nacos.NacosRegistryService";
                break;
            case IRegistryService.CONFIGSERVICE_EDAS:
                className = "com.brasanor.huieryun.registry.provider.edas.ConfigRegistryService";
                break;
            case IRegistryService.CONFIGSERVICE_ETCD:
                className = "com.brasanor.huieryun.registry.provider.etcd.EtcdRegistryService";
                break;
            case IRegistryService.CONFIGSERVICE_ZOOKEEPER:
                className = "com.brasanor.huieryun.registry.provider.zookeeper.ZooKeeperRegistryService";
                break;
            case IRegistryService.CONFIGSERVICE_SC_CONFIG:
                className = "com.brasanor.huieryun.registry.provider.ScConfigRegistryService";
                break;
            case IRegistryService.CONFIGSERVICE_LOCALFILE:
                className = "com.brasanor.huieryun.registry.provider.LocalFileRegistryService";
                break;
            // An unrecognised type leaves className null, and Class.forName then throws an
            // exception not caught below.
            default:
                break;
        }

        try {
            // The class needs a no-argument constructor and must extend AbstractRegistryService to
            // pass the cast.
            configService = (AbstractRegistryService) Class.forName(className).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new BusinessRuntimeException("无法实例化分布式注册客户端提供类：" + className);
        } catch (ClassNotFoundException e) {
            throw new BusinessRuntimeException("无法加载分布式注册客户端提供类：" + className);
        }
        
        logger.info("Using example registry service {}, endpoints {}, group {}", configServiceType, endpoints, group);

        // init is the only place endpoints and group reach the service, so it runs before the
        // instance is returned.
        configService.init(endpoints, group);

        return configService;
    }

    /**
     * 读取"brasanor.registry.provider","brasanor.registry.endpoints","brasanor.registry.group"配置
     * 创建对应的配置服务
     */
    public static IRegistryService createRegistryService(Environment env) {
        String configProvider = env.getProperty("brasanor.registry.provider");
        String configEndpoints = env.getProperty("brasanor.registry.endpoints");

        String[] endpoints = null;
        // The whole property becomes one endpoint, with no splitting on commas; a blank or missing
        // value passes null endpoints to init.
        if (configEndpoints != null && !configEndpoints.trim().isEmpty()) {
            endpoints = new String[]{configEndpoints};
        }

        String configGroup = env.getProperty("brasanor.registry.group");

        // A missing group property makes this throw; a missing provider takes the fallback.
        IRegistryService configService = createRegistryService(configProvider, endpoints, configGroup);
        
        String cipherDecodeKey = env.getProperty("brasanor.registry.cipherKey");
        // The key is applied after init; the cast holds because the other overload only returns
        // instances it cast to AbstractRegistryService.
        if (cipherDecodeKey != null) {
            ((AbstractRegistryService)configService).setCipherDecodeKey(cipherDecodeKey);
        }

        return configService;
    }
}
