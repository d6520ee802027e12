/*
 * Binds every huieryun.datadistribute.canal property onto the inherited CanalConfig fields, and
 * the auto-configuration enables this binding.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import com.brasanor.huieryun.datadistribute.impl.CanalConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * canal properties
 */
@ConfigurationProperties(prefix = "huieryun.datadistribute.canal")
public class CanalDatadistributeRegistryProperties extends CanalConfig {
    private static final long serialVersionUID = 7906339435922057159L;

}
