/*
 * Demo item with a code and a name, described for Swagger, with no accessors declared.
 */
package com.brasanor.demo.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "商品")
public class ItemDto {
    @ApiModelProperty("编码")
    private String code;

    @ApiModelProperty("名称")
    private String name;
}
