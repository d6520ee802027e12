/*
 * Binds settings under huieryun.ossappvo onto the inherited OssAppVo fields, which
 * OssAutoConfiguration reads for the app ID and directory.
 */
package com.brasanor.huieryun.oss.autoconfigure;

import com.brasanor.huieryun.oss.vo.OssAppVo;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "huieryun.ossappvo")
public class OssAppProperties extends OssAppVo {
    private static final long serialVersionUID = 3792835251863563187L;
}
