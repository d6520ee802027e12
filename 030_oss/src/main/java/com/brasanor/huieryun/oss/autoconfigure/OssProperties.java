/*
 * Spring component named ossProperties that binds huieryun.ossregistryvo settings onto
 * OssRegistryVo. @Primary makes it the default when other OssRegistryVo beans, such as the
 * per-vendor ones, also exist.
 */
package com.brasanor.huieryun.oss.autoconfigure;

import com.brasanor.huieryun.oss.vo.OssRegistryVo;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component("ossProperties")
@Primary
@ConfigurationProperties(prefix = "huieryun.ossregistryvo")
public class OssProperties extends OssRegistryVo {

    private static final long serialVersionUID = -2273209327894657617L;

}
