/*
 * Registers the lock registry VO and the ILockService as Spring beans. The VO is bound from
 * configuration, and it is passed to LockServiceFactory along with a resolved profile. Either bean
 * is skipped when the application already defines one of that type.
 */
package com.brasanor.huieryun.lock.autoconfigure;

import com.brasanor.huieryun.lock.api.ILockService;
import com.brasanor.huieryun.lock.api.LockServiceFactory;
import com.brasanor.huieryun.lock.vo.LockRegistryVo;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * Create lock like factory pattern. < br> Support profile. < br>
 *
 */
public class LockAutoConfiguration {

  /**
   * Falls back to "dev" when no active profile is set.
   */
  @Value("${spring.profiles.active:dev}")
  private String profile;

  @Value("${cube.global.profile:}")
  private String globalProfile;

  @Bean
  @ConditionalOnMissingBean
  @ConfigurationProperties(prefix = "huieryun.service.lock.lockregistryvo")
  public LockRegistryVo lockRegistryVo() {
    return new LockRegistryVo();
  }

  @Bean
  @ConditionalOnMissingBean
  public ILockService lockService(LockRegistryVo lockRegistryVo) {
    // A non-blank cube.global.profile takes precedence. For example, with it unset and
    // spring.profiles.active=prod, the profile passed on is "prod".
    String pfile = StringUtils.isBlank(globalProfile) ? profile : globalProfile;

    return LockServiceFactory.createLockService(lockRegistryVo, pfile);
  }

}
