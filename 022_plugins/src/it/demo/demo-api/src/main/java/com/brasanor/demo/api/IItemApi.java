/*
 * Feign client contract for the item service rooted at /v1/item, with Swagger descriptions; each
 * call returns its payload wrapped in a RestResponse.
 */
package com.brasanor.demo.api;

import com.brasanor.demo.dto.ItemDto;
import com.brasanor.rest.RestResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Api("商品")
@FeignClient(name = "item", path = "/v1/item")
public interface IItemApi {

    /**
     * GET /v1/item/{id}, with the id taken from the path segment.
     */
    @ApiOperation(value = "按id查询", notes = "查不到时data为空")
    @GetMapping("/{id}")
    RestResponse<ItemDto> queryById(@PathVariable("id") Long id);

    /**
     * GET /v1/item/list, where the name query parameter may be omitted.
     */
    @ApiOperation("按名称查询")
    @GetMapping("/list")
    RestResponse<List<ItemDto>> queryByName(@RequestParam(name = "name", required = false) String name);

    /**
     * POST /v1/item with the item as the request body; the response carries a Long.
     */
    @ApiOperation("新增")
    @ApiImplicitParam(name = "itemDto", value = "商品")
    @PostMapping
    RestResponse<Long> add(@RequestBody ItemDto itemDto);
}
