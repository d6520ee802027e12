/*
 * Lombok data holder for one property of a method parameter: its name, type and value.
 */
package com.brasanor.huieryun.bundle.dto;

import lombok.Data;

/**
 * API方法参数的属性描述
 */
@Data
public class ParamDetailInfoDto {

    private String name;
    private String type;
    private String value;
}
