/*
 * Lombok data holder for a bundle's base information: its groupId, artifactId and version,
 * descriptive fields, and a list of the bundles it depends on.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 功能包基本信息，写入META-INF/bundle-base.json
 */
@Data
public class BundleBaseDto {

    private String groupId;
    private String artifactId;
    private String version;
    private Date createTime;
    private String type;
    private String parentBundle;
    private String module;
    private String application;
    private String domain;
    private String name;
    private String descr;
    /**
     * Each Dependency repeats the same groupId, artifactId and version triple.
     */
    private List<Dependency> dependencies;

    /**
     * 依赖的功能包
     */
    @Data
    public static class Dependency {
        private String groupId;
        private String artifactId;
        private String version;
    }
}
