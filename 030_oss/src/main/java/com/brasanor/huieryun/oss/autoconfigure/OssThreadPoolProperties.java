/*
 * Binds settings under huieryun.oss.threadpool onto the inherited OssThreadPoolRegistryVo fields.
 * OssAutoConfiguration enables it as a configuration properties bean.
 */
package com.brasanor.huieryun.oss.autoconfigure;

import com.brasanor.huieryun.oss.vo.OssThreadPoolRegistryVo;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("huieryun.oss.threadpool")
public class OssThreadPoolProperties extends OssThreadPoolRegistryVo {

    private static final long serialVersionUID = -8978984246343285781L;

}
