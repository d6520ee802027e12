/*
 * Holds the parsed do.yaml content as a tree of Lombok beans: each domain lists its data objects,
 * each data object lists entity class names and API classes, and each API class maps standard
 * create, update, delete, get and query operations to method codes.
 */
package com.brasanor.huieryun.maven.plugins.yaml;

import com.brasanor.huieryun.maven.plugins.vo.DomainBase;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据对象描述（do/do.yaml）：领域下的数据对象，及其实体类与接口类
 */
@Getter
@Setter
public class DoYaml {

    /**
     * Starts as null; nothing here defaults it to an empty list, so readers must handle a missing
     * domains section.
     */
    private List<Domain> domains;

    @Getter
    @Setter
    public static class Domain extends DomainBase {

        private List<DataObject> dataObjects;

        @Getter
        @Setter
        public static class DataObject {
            private String code;
            private String name;
            /**
             * 实体类全名
             */
            private List<String> eos;
            private List<Api> apis;

            /**
             * 接口类（code为接口类全名），std开头的配置项的值为该标准操作对应的方法编码
             */
            @Getter
            @Setter
            public static class Api {
                private String code;
                private String stdCreate;
                private String stdUpdate;
                private String stdDelete;
                private String stdGet;
                private String stdQuery;
            }
        }
    }
}
