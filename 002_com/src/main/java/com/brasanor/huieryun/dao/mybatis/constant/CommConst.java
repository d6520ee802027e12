/*
 * Shared int and string constants for flags, separators, HTTP methods, content types and URL
 * prefixes, used as plain interface fields.
 */
package com.brasanor.huieryun.dao.mybatis.constant;

public interface CommConst {

    int NONE = 0;
    int VALID = 1;
    /**
     * INVALID and NONE share the value 0, so the two cannot be told apart by value alone.
     */
    int INVALID = 0;
    String YES = "Y";
    String NO = "N";
    String TRUE = "true";
    String FALSE = "false";
    String NULL = "NULL";
    String ENABLED = "enabled";
    String DISABLED = "disabled";
    String SUCCESS = "SUCCESS";
    String LINE = "-";
    String BLANK = "";
    String PERCENT = "%";
    String PERIOD = ".";
    String STAR = "*";
    String SPLITOR = ",";
    String UNDERLINE = "_";
    String VERTICALLINE = "|";
    
    String POST = "POST";
    String GET = "GET";
    String UTF8 = "utf-8";
    String FORM = "form";
    String JSON = "json";
    /**
     * Complete Content-Type header values with charset, unlike the short UTF8, FORM and JSON tags
     * above.
     */
    String FORM_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    String JSON_TYPE = "application/json;charset=UTF-8";
    String PARAM_SPLITOR = "&";
    String EQUAL_SPLITER = "=";
    String PATH_SPLITOR = "/";
    
    String HTTP_PREFIX = "http://";
    String HTTPS_PREFIX = "https://";
}
