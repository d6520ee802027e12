/*
 * Names the local cache providers that a configuration can select.
 */
package com.brasanor.huieryun.localcache.constants;

/**
 * 〈本地缓存提供商〉<br>
 */
public enum LocalCacheTypeEnum {
    CAFFEINE,
    EHCACHE,
    GUAVA;

    /**
     * 按名称（忽略大小写）查找，找不到返回null
     */
    public static LocalCacheTypeEnum getByName(String name) {
        // Compares with the constant name ignoring case, so "guava" gives GUAVA, while null or
        // unknown names give null.
        for (LocalCacheTypeEnum type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
