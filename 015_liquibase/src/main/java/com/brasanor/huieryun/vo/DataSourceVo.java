/*
 * Serializable JDBC connection settings (URL, user name, password); Lombok @Data generates the
 * accessors, equals and toString.
 */
package com.brasanor.huieryun.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 〈数据源配置〉<br>
 */
@Data
public class DataSourceVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String jdbcUrl;

    private String jdbcUserName;

    private String jdbcUserPassword;
}
