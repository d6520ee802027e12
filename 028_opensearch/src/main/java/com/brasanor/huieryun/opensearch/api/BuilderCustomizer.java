/*
 * A callback that receives a builder, typed as Object, to adjust it.
 */
package com.brasanor.huieryun.opensearch.api;

/**
 * 构建器定制
 *
 */
@FunctionalInterface
public interface BuilderCustomizer {
    void customize(Object builder);
}
