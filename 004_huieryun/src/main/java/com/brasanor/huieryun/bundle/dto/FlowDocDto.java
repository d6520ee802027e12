/*
 * Lombok data model listing flow entities under the bundle's groupId, artifactId and version; each
 * FlowDoc holds a domain, code, name and a status description string.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * 流程实体描述，写入META-INF/bundle-flow-doc.json
 */
@Data
public class FlowDocDto {

    private String groupId;
    private String artifactId;
    private String version;
    private List<FlowDoc> flowDocs;

    /**
     * 流程实体
     */
    @Data
    public static class FlowDoc {
        private String domain;
        private String code;
        private String name;
        private String statusPropDesc;
    }
}
