/*
 * Lombok data holder for one method parameter: its name, type name, required flag and property
 * details.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * API方法参数描述
 */
@Data
public class ParamInfoDto {

    private String name;
    private String paramTypeName;
    private Boolean required;
    private List<ParamDetailInfoDto> paramDetailInfoDtoList;
}
