/*
 * Demo API interface that looks up one item DTO by its numeric id.
 */
package com.brasanor.demo.api;

import com.brasanor.demo.dto.ItemDto;

public interface IItemApi {
    ItemDto queryById(Long id);
}
