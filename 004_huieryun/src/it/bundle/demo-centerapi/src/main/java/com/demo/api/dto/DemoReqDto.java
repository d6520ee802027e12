/*
 * Swagger-described request body with one @NotNull name field, readable through a getter and with
 * no setter.
 */
package com.demo.api.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

@ApiModel(description = "demo request")
public class DemoReqDto {

    @ApiModelProperty("the name")
    @NotNull
    private String name;

    public String getName() {
        return name;
    }
}
