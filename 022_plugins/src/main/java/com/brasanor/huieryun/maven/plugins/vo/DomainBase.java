/*
 * Domain entry holding a code and a remark, with Lombok accessors.
 */
package com.brasanor.huieryun.maven.plugins.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 领域：编码与说明
 */
@Getter
@Setter
public class DomainBase {
    private String code;
    private String remark;
}
