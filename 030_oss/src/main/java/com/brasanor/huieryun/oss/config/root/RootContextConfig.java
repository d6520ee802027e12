/*
 * Spring root configuration that scans the oss package, loads a properties file and builds a
 * registry service from the resulting Environment. The appEnv bean takes that service as a
 * parameter, so Spring creates the registry first; it then copies the OSS registry object, app id
 * and directory into static OssConstant fields and stores the simple object storage file home in a
 * new AppEnv. A missing file home stops startup.
 */
package com.brasanor.huieryun.oss.config.root;

import com.brasanor.app.AppEnv;
import com.brasanor.huieryun.oss.constant.OssConstant;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.huieryun.registry.api.IRegistryService;
import com.brasanor.huieryun.registry.api.RegistryServiceFactory;
import com.brasanor.lang.BusinessRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

@Configuration
@ComponentScan(basePackages = { "com.brasanor.huieryun.oss" })
@PropertySource("classpath:config/objectstorage/config.properties")
public class RootContextConfig {
	private static final Logger logger = LoggerFactory.getLogger(RootContextConfig.class);
	@Autowired
	private Environment env;

	@Bean
	public IRegistryService registryService() {
		// Receives the Environment that includes the properties from the config file above.
		return RegistryServiceFactory.createRegistryService(this.env);
	}

	@Bean
	public AppEnv appEnv(IRegistryService registryService) {
		AppEnv appEnv = new AppEnv();

		OssRegistryVo ossRegistryVo = (OssRegistryVo) registryService.getObject("huieryun.ossregistryvo", OssRegistryVo.class);

		// These static fields are assigned as a side effect of creating this bean.
		OssConstant.registryVo = ossRegistryVo;
		OssConstant.APP_ID = registryService.get("huieryun.ossregistry.appId");
		OssConstant.DIR = registryService.get("huieryun.ossregistry.dir");

		logger.info("OssConstant.DIR：{}, OssConstant.APP_ID:{}", OssConstant.DIR, OssConstant.APP_ID);

		String fileHome = registryService.get("huieryun.objectstorage.simpleobjectstorage.filehome");
		// Only a null value fails; an empty string is accepted.
		if (fileHome == null) {
			String msg = "No configration item huieryun.objectstorage.simpleobjectstorage.filehome";
			logger.debug("Set data source as {}", msg);
			throw new BusinessRuntimeException(msg);
		}

		logger.debug("Set SimpleFileStorage fileHome as {}", fileHome);
		appEnv.putObject("huieryun.objectstorage.simpleobjectstorage.filehome", fileHome);

		return appEnv;
	}
}
