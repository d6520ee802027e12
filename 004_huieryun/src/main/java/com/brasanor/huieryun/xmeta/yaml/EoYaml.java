/*
 * EO definition that adds nothing to TypeDefYaml beyond an explicit no-argument constructor.
 */
package com.brasanor.huieryun.xmeta.yaml;

/**
 * EO定义
 */
public class EoYaml extends TypeDefYaml {

    public EoYaml() {
    }
}
