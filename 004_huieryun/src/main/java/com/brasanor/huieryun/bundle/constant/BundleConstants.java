/*
 * Shared constants for bundle packaging: relative paths of the JSON descriptor files under
 * META-INF, the bundle-definition.yml path under src/main/resources, Maven directory names, HTTP
 * method names, and the attribute names read from the table-reference and data-limit annotations.
 * Each path is joined with the platform file separator, so on Windows the values contain
 * backslashes. RESOURCE_LOCATION and SETTING_LOCATION hold the same path. BizScanMojo writes its
 * two files to SETTING_OPTION_LOCATION and OPTION_SETTING_RELATION_LOCATION, under the build
 * output directory.
 */
package com.brasanor.huieryun.bundle.constant;

import java.io.File;

/**
 * Bundle 项目打包常量
 */
public interface BundleConstants {

    /**
     * 路径分割符
     */
    String FS = File.separator;
    /**
     * bundle 设置文件.
     */
    String RESOURCE_LOCATION = "META-INF" + FS + "bundle-setting.json";
    /**
     * bundle 接口 文件.
     */
    String RESOURCE_API_LOCATION = "META-INF" + FS + "bundle-api.json";
    /**
     * bundle 错误码文件.
     */
    String RESOURCE_ERROR_CODE_LOCATION = "META-INF" + FS + "bundle-error-code.json";

    /**
     * bundle eo 文件
     */
    String RESOURCE_EO_LOCATION = "META-INF" + FS + "bundle-eo.json";
    /**
     * bundle dto 文件
     */
    String RESOURCE_DTO_LOCATION = "META-INF" + FS + "bundle-dto.json";

    /**
     * bundle event dto 文件
     */
    String RESOURCE_EVENT_DTO_LOCATION = "META-INF" + FS + "bundle-dto-domain-event.json";

    /**
     * bundle eo ref table 文件
     */
    String RESOURCE_EO_REF_TABLE_LOCATION = "META-INF" + FS + "bundle-eo-ref-table.json";

    /**
     * bundle 设置文件登记路径
     */
    String SETTING_LOCATION = "META-INF" + FS + "bundle-setting.json";

    /**
     * bundle 领域事件文件登记路径
     */
    String DOMAIN_EVENT_LOCATION = "META-INF" + FS + "bundle-setting-domain-event.json";

    /**
     * bundle para 文件登记路径
     */
    String SETTING_OPTION_LOCATION = "META-INF" + FS + "bundle-setting-option.json";

    /**
     * bundle base文件登记路径
     */
    String BASE_LOCATION = "META-INF" + FS + "bundle-base.json";

    /**
     * bundle para与setting关联信息
     */
    String OPTION_SETTING_RELATION_LOCATION = "META-INF" + FS + "bundle-r-option-setting.json";

    /**
     * bundle flow doc 文件登记路径
     */
    String FLOW_DOC_LOCATION = "META-INF" + FS + "bundle-flow-doc.json";

    /**
     * bundle flow node 文件登记路径
     */
    String FLOW_NODE_LOCATION = "META-INF" + FS + "bundle-flow-node.json";
    /**
     * bundle-definition.yml文件路径
     */
    String BUNDLE_DEFINITION_LOCATION = "src" + FS + "main" + FS + "resources" + FS + "bundle-definition.yml";

    /**
     * Directory names of the standard Maven source layout, kept as separate segments to be joined
     * with FS.
     */
    String SRC = "src";

    String MAIN = "main";

    String JAVA = "java";

    String RESOURCES = "resources";

    /**
     * HTTP method names as plain upper-case strings.
     */
    String GET = "GET";
    String POST = "POST";

    String PUT = "PUT";
    String DELETE = "DELETE";
    String CLASSES = "classes";

    /**
     * 目录target
     */
    String TARGET = "target";

    /**
     * class 参数
     */
    String CLASS = "class";

    /**
     * ref table 等相关方法跟参数.
     */
    String METHOD_TABLE_NAME = "tableName";
    /**
     * Attribute names read from the annotation named by REF_TABLE_ANNOTATION_CLASS_NAME, which is
     * referenced by its fully qualified name as a string, not as a class.
     */
    String METHOD_COLUMN_NAME = "columnName";
    String METHOD_DICT_CATALOG_NAME = "dictCatalogName";
    String METHOD_DISPLAY_COL_NAME = "displayColName";
    String REF_TABLE_ANNOTATION_CLASS_NAME = "com.brasanor.annotation.TableRefInfo";

    //数据限制引用方法的注解 start
    /**
     * 数据限制引用方法的注解
     */
    String DATA_LIMIT_FUNCTION_ANNOTATION_NAME = "com.brasanor.annotation.DataLimitCalcFunc";
    /**
     * Attribute names of the annotation named by DATA_LIMIT_FUNCTION_ANNOTATION_NAME.
     */
    String METHOD_BEAN_NAME = "beanName";
    String METHOD_METHOD_NAME = "funcName";
    String METHOD_DESC = "desc";
    /**
     * Flag values 0 and 1, stored as boxed Integer, marking whether a method is a data-limit
     * function.
     */
    Integer NOT_DATA_LIMIT_FUNCTION = 0;
    Integer IS_DATA_LIMIT_FUNCTION = 1;
    //数据限制引用方法的注解end

    /**
     * bundle跟任务等拼接分隔符.
     */
    String BUNDLE_SEPARATOR = "_";
}
