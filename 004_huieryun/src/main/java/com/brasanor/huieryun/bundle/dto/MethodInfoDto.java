/*
 * Lombok data holder for one API method: value, notes, HTTP method, URI and its parameter
 * descriptions.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * API方法描述
 */
@Data
public class MethodInfoDto {

    private String value;
    private String notes;
    private String method;
    private String uri;
    private List<ParamInfoDto> paramInfoDtoList;
}
