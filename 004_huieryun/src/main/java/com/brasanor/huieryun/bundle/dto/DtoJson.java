/*
 * Lombok data model for DTO descriptions: the bundle's groupId, artifactId and version plus a list
 * of DTOs, each with its attributes.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * DTO描述，写入META-INF/bundle-dto.json
 */
@Data
public class DtoJson {

    private String groupId;
    private String artifactId;
    private String version;
    private List<DtoDetail> dtos;

    /**
     * 一个DTO
     */
    @Data
    public static class DtoDetail {
        private String name;
        private String code;
        private String descr;
        private List<Attribute> attributes;

        /**
         * DTO的属性
         */
        @Data
        public static class Attribute {
            private String name;
            private String code;
            private String dataType;
            private Integer isNullable;
            private Long length;
            /**
             * An attribute nests DtoDetail entries rather than Attribute entries, so an attribute
             * of DTO type can carry a whole nested DTO with its own attributes.
             */
            private List<DtoDetail> attributes;
        }
    }
}
