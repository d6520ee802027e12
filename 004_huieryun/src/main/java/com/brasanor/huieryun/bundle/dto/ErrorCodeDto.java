/*
 * Lombok data holder for one error-code entry: module code and name, the error code and its
 * message.
 */
package com.brasanor.huieryun.bundle.dto;

import lombok.Data;

/**
 * 错误码，写入META-INF/bundle-error-code.json
 */
@Data
public class ErrorCodeDto {

    private String moduleCode;
    private String moduleName;
    private String code;
    private String message;
}
