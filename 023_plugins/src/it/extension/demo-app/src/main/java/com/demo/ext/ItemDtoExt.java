/*
 * Declares an extra color property, defaulting to "red", as an extension of ItemDto.
 */
package com.demo.ext;

import com.brasanor.demo.dto.ItemDto;
import com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension;

@CubePropertyExtension(original = {ItemDto.class})
public class ItemDtoExt {
    private String color = "red";
}
