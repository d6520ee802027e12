package com.brasanor.huieryun.xmeta.tools.sample;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "ItemDto", description = "商品传输对象")
public class ItemDto {

    @ApiModelProperty(value = "编码", notes = "商品编码", allowEmptyValue = true)
    private String code;

    @ApiModelProperty("标签")
    private List<String> tags;
}
