/*
 * Marker interface with no methods, giving YAML source holders a common type.
 */
package com.brasanor.huieryun.maven.plugins.vo;

public interface IYamlOperableSource {}
