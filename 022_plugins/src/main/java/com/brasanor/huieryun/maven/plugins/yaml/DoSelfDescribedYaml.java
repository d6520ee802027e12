/*
 * Models the YAML that describes one data object: its domain and identity, its entities with
 * attributes, its DTOs with attributes of type T, and its APIs with methods and parameters. Most
 * nested types extend BundleYaml and offer a constructor that passes a BundleYaml to the parent
 * constructor. Lombok equality is narrowed: entities, DTOs and APIs compare by clazz alone, while
 * attributes and methods compare by code.
 */
package com.brasanor.huieryun.maven.plugins.yaml;

import com.brasanor.huieryun.xmeta.yaml.BundleYaml;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 数据对象自描述yaml（xmeta/数据对象编码.yaml）：所属领域、实体、接口DTO及接口
 *
 * @param <T> DTO属性的类型
 */
@Getter
@Setter
@NoArgsConstructor
public class DoSelfDescribedYaml<T> extends BundleYaml {

    private String apiVersion;
    /**
     * 业务域
     */
    private String domain;
    /**
     * 注释描述
     */
    private String remark;
    /**
     * 数据对象编码
     */
    private String dataObjectCode;
    /**
     * 数据对象名称
     */
    private String dataObjectName;

    /**
     * False unless set; immutableInstance sets it to true.
     */
    private boolean immutable;
    /**
     * 实体定义列表
     */
    private List<Eo> eos;
    /**
     * 接口DTO定义列表
     */
    private List<Dto<T>> apiDtos;
    /**
     * 接口定义列表
     */
    private List<Api> apis;

    public DoSelfDescribedYaml(BundleYaml bundleYaml) {
        super(bundleYaml);
    }

    /**
     * Builds the instance from bundleYaml, then marks it immutable.
     */
    public static <T> DoSelfDescribedYaml<T> immutableInstance(BundleYaml bundleYaml) {
        DoSelfDescribedYaml<T> doSelfDescribedYaml = new DoSelfDescribedYaml<>(bundleYaml);
        doSelfDescribedYaml.setImmutable(true);
        return doSelfDescribedYaml;
    }

    /**
     * 实体（eo）
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode(of = "clazz", callSuper = false)
    public static class Eo extends BundleYaml {
        /**
         * Two Eo objects with the same clazz are equal even when table or attrs differ, because
         * callSuper is false and clazz is the only field compared.
         */
        private String clazz;
        private String inherit;
        private String table;
        private String remark;
        private List<Attribute> attrs;

        public Eo(BundleYaml bundleYaml) {
            super(bundleYaml);
        }

        /**
         * 实体属性（对应表字段）
         */
        @Getter
        @Setter
        @NoArgsConstructor
        @EqualsAndHashCode(of = "code", callSuper = false)
        public static class Attribute extends BundleYaml {
            /**
             * Equality uses code only, so two attributes with the same code but different columns
             * count as duplicates.
             */
            private String code;
            private String name;
            private String type;
            private String column;
            private String columnType;

            public Attribute(BundleYaml bundleYaml) {
                super(bundleYaml);
            }
        }
    }

    /**
     * 接口DTO
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode(of = "clazz", callSuper = false)
    public static class Dto<T> extends BundleYaml {
        private String clazz;
        private String inherit;
        private String remark;
        /**
         * Typed by the outer T, e.g. IDtoAttribute, to mix custom, include and exclude entries in
         * one list.
         */
        private List<T> attrs;

        public Dto(BundleYaml bundleYaml) {
            super(bundleYaml);
        }

        /**
         * DTO属性：自定义、引用（includes）或排除（excludes）
         */
        public interface IDtoAttribute {
        }

        /**
         * 自定义属性
         */
        @Getter
        @Setter
        @NoArgsConstructor
        @EqualsAndHashCode(of = "code", callSuper = false)
        public static class CustomAttribute extends BundleYaml implements IDtoAttribute {
            /**
             * Compared by code only.
             */
            private String code;
            private String name;
            private String type;
            private String clazz;

            public CustomAttribute(BundleYaml bundleYaml) {
                super(bundleYaml);
            }
        }

        /**
         * 引用其他类型的属性，一个DTO合并为一项
         */
        @Getter
        @Setter
        @EqualsAndHashCode
        public static class IncludeAttribute implements IDtoAttribute {
            /**
             * Excluding the only field leaves Lombok nothing to compare, so every IncludeAttribute
             * equals every other and all share one hash code; a set therefore keeps just one per
             * DTO.
             */
            @EqualsAndHashCode.Exclude
            private List<Include> includes;

            @Getter
            @Setter
            @EqualsAndHashCode
            public static class Include {
                /**
                 * Includes compare by code.
                 */
                private String code;
            }
        }

        /**
         * 排除的属性，一个DTO合并为一项
         */
        @Getter
        @Setter
        @EqualsAndHashCode
        public static class ExcludeAttribute implements IDtoAttribute {
            /**
             * As with includes, every ExcludeAttribute equals every other, whatever it excludes.
             */
            @EqualsAndHashCode.Exclude
            private List<String> excludes;
        }
    }

    /**
     * 接口
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode(of = "clazz", callSuper = false)
    public static class Api extends BundleYaml {
        /**
         * Equality is by clazz, so two Api entries for the same class count as one.
         */
        private String clazz;
        private String path;
        private String groupName;
        private List<Method> methods;

        public Api(BundleYaml bundleYaml) {
            super(bundleYaml);
        }

        /**
         * 接口方法，编码为方法名（重名时为方法签名）
         */
        @Getter
        @Setter
        @EqualsAndHashCode(of = "code")
        public static class Method {
            /**
             * Method does not extend BundleYaml and compares by code only, so two methods with
             * equal code count as one even when their paths differ.
             */
            private String code;
            private String name;
            private String descr;
            private String path;
            private String httpMethod;
            private String respType;
            /**
             * 对应do.yaml中的标准方法配置项
             */
            private String stdOp;
            private Integer deprecate;
            private List<Param> requestParams;
            private List<Generic> generics;

            /**
             * 泛型参数
             */
            @Getter
            @Setter
            @EqualsAndHashCode
            public static class Generic {
                /**
                 * Generics compare by type, so two with the same type string are equal.
                 */
                private String type;
            }

            /**
             * 请求参数
             */
            @Getter
            @Setter
            public static class Param {
                private String name;
                private String type;
                private String paramType;
                private String defaultValue;
                private String descr;
                /**
                 * Param has no equals override, so params compare by identity; sn defaults to 0
                 * and required to false when unset.
                 */
                private int sn;
                private boolean required;
                private List<Generic> generics;
            }
        }
    }
}
