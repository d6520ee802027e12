/*
 * Nested Lombok data model for a bundle's API description. A bundle holds API groups, each group
 * holds request paths, and each path holds its request parameters and one response parameter.
 * @Data gives every level getters, setters, equals, hashCode and toString, so the nesting maps
 * directly to nested JSON objects.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * 功能包API描述，写入META-INF/bundle-api.json
 */
@Data
public class ApiBatchDto {

    private String groupId;
    private String artifactId;
    private String centerCode;
    private String centerName;
    private String version;
    private List<ApiList> apiList;

    /**
     * API分组（一个API接口类）
     */
    @Data
    public static class ApiList {
        private String groupCode;
        private String groupName;
        private String groupDesc;
        private List<PathList> paths;

        /**
         * 一个请求路径
         */
        @Data
        public static class PathList {
            private String method;
            private String path;
            private Integer deprecate;
            private String apiName;
            private String apiDesc;
            private List<Param> requestParams;
            private String requestDemo;
            /**
             * A single root parameter, unlike requestParams, which is a list.
             */
            private Param responseParam;
            private String capabilityCode;
            private Integer dataLimitFunc;
            private String beanName;
            private String funcName;
            private String funcDesc;

            /**
             * 请求或响应参数
             */
            @Data
            public static class Param {
                private String name;
                private String type;
                private String description;
                private String paramType;
                private Boolean required;
                /**
                 * The list holds Param again, so a parameter can carry child parameters and
                 * parameters form a tree of any depth.
                 */
                private List<Param> properties;
            }
        }
    }
}
