/*
 * Holds one registry entry whose key and value are fixed at construction, with a settable version.
 */
package com.brasanor.huieryun.registry.vo;

import com.brasanor.vo.BaseVo;

/**
 * 注册中心的一个配置项：键、值及版本
 */
public class RegistryItemVo extends BaseVo {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    /**
     * Stays 0 until setVersion is called.
     */
    private long version;

    public RegistryItemVo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
