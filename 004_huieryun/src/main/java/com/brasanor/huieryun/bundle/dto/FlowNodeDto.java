/*
 * Lombok data model for flow nodes under the bundle's groupId, artifactId and version. It keeps
 * two separate lists: action nodes, each with a list of results, and convert nodes, which carry
 * only a code, a name and input and output codes.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * 流程节点描述，写入META-INF/bundle-flow-node.json
 */
@Data
public class FlowNodeDto {

    private String groupId;
    private String artifactId;
    private String version;
    private List<FlowNode> flowNodes;
    private List<ConvertNode> convertNodes;

    /**
     * 动作节点
     */
    @Data
    public static class FlowNode {
        private String code;
        private String docType;
        private String name;
        private String inputCode;
        private String outputCode;
        private List<Result> results;

        /**
         * 节点结果
         */
        @Data
        public static class Result {
            private String code;
            private String desc;
            private String name;
            /**
             * Because call is an array, the Lombok-generated equals and hashCode compare it by
             * content through Arrays.deepEquals and Arrays.deepHashCode.
             */
            private String[] call;
        }
    }

    /**
     * 转换节点
     */
    @Data
    public static class ConvertNode {
        private String code;
        private String name;
        private String inputCode;
        private String outputCode;
    }
}
