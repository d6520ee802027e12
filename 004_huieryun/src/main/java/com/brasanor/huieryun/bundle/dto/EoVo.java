/*
 * Lombok data model for entity-object descriptions: the bundle's groupId, artifactId and version
 * and a list of EOs, each with sharding and logic column names and per-column attribute records.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * EO描述，写入META-INF/bundle-eo.json
 */
@Data
public class EoVo {

    private String groupId;
    private String artifactId;
    private String version;
    private List<Eo> eos;

    /**
     * 一个EO（表）
     */
    @Data
    public static class Eo {
        private String code;
        private String name;
        private String descr;
        private String shardingColumnName;
        private String logicColumnName;
        private List<EoAttribute> attributes;

        /**
         * EO的列
         */
        @Data
        public static class EoAttribute {
            private String code;
            private String name;
            private String dataType;
            /**
             * Length here is an Integer, unlike the Long length in DtoJson; isNullable and isPk
             * are Integers, not Booleans.
             */
            private Integer length;
            private Integer isNullable;
            private Integer isPk;
        }
    }
}
