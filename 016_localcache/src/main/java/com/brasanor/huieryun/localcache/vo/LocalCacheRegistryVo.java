/*
 * Settings handed to the factory and stored by each cache service. type selects the
 * implementation, and the other fields carry sizing and expiry defaults. Lombok @Data generates
 * accessors.
 */
package com.brasanor.huieryun.localcache.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LocalCacheRegistryVo implements Serializable {
    private static final long serialVersionUID = 1832951867267165408L;
    /**
     * 缓存提供商
     */
    private String type;

    private int initialCapacity = 0;
    private int maximumSize = 100;
    private int expireTime = 3000;
    private long ofHeapLimit = 100;
    private long fileLimit = 100;
}
