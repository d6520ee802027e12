/*
 * Sample DTO marked for metadata processing as a DTO; one field documents itself through Javadoc,
 * the other through a Swagger property description.
 */
package com.demo.dto;

import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.meta.annotation.XmetaObject;

import io.swagger.annotations.ApiModelProperty;

/**
 * Demo dto
 * more text
 */
@XmetaObject(type = ObjectType.DTO)
public class DemoDto {

    /**
     * the name
     */
    private String name;

    @ApiModelProperty("kept as written")
    private String code;
}
