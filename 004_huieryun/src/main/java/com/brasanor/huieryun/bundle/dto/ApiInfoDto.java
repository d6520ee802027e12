/*
 * Lombok data holder pairing an array of API strings with a list of method descriptions.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * API接口类描述
 */
@Data
public class ApiInfoDto {

    private String[] apis;
    private List<MethodInfoDto> methodInfoDtoList;
}
