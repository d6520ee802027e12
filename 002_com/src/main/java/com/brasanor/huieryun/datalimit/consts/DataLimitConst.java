/*
 * Shared constants for the data-permission code: SQL operators and markers, the placeholders that
 * DataLimitIntercept replaces in rule fragments, fixed table aliases, and the setter name that
 * DataLimitAspect invokes reflectively on a DAS.
 */
package com.brasanor.huieryun.datalimit.consts;

public interface DataLimitConst {
    String OPERATOR_AND = "AND";

    String OPERATOR_OR = "OR";

    String OPERATOR_SPACE = " ";

    /**
     * 用来标识在SQL中包含的一次join 起始
     */
    String JOIN_START = "JOIN_START";

    String JOIN_END = "JOIN_END";

    String FUNCTION_START = "FUN_START";

    String FUNCTION_END = "FUN_END";

    /**
     * 当前用户ID字段的替换值
     */
    String CURRENT_USER_ID = "CURRENT_USER_ID";

    /**
     * 主表的占位符表别名字段的替换值
     */
    String MAIN_TABLE_ALIAS = "MAIN_TABLE_ALIAS";

    /**
     * 原SQL的默认主表别名 要确保与其他主表的别名不冲突
     */
    String MAIN_TABLE_ALIAS_IN_ORIGIN_QUERY = "mt_alias_origin";

    /**
     * 子查询的主表别名
     */
    String MAIN_TABLE_ALIAS_IN_SUB_QUERY = "mt_alias_sub";

    /**
     * 子查询表名后跟上这个后缀，以避免和原SQL中的表名引用冲突
     */
    String JOIN_TABLE_SUFFIX = "_fks";

    /**
     * Rest接口方法名
     */
    String REST_RESPONSE_METHOD_GET_DATA = "getData";

    String REG_ANY_CHARS = "(.*?)";

    String GROUP_START = "[";

    String GROUP_END = "]";

    /**
     * 当SQL需要过滤掉全部数据时，SQL条件中使用的特殊字符串
     */
    String SQL_CONDITION_FALSE = MAIN_TABLE_ALIAS + ".id < 0";

    /**
     * COUNT查询的默认条件
     */
    String COUNT_QUERY_ITEM = "0";

    /**
     * 数据权限控制标志
     */
    String METHOD_SET_ENTITY_UNDER_CONTROL = "setEntityUnderControl";
    /**
     * 方法返回值为空时标记
     */
    String EMPTY_FUNC_RESULT = "_emptyFuncResult";
}
