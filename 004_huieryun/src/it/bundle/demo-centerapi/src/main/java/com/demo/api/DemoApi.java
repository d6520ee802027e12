/*
 * Feign client for the service named demo at base path /v1/demo: POST /add sends a DemoReqDto as
 * the request body and returns a Long, and GET /{id} fetches a DemoReqDto by the path id.
 */
package com.demo.api;

import com.demo.api.dto.DemoReqDto;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "demo", path = "/v1/demo")
@Api(tags = "demo")
public interface DemoApi {

    @PostMapping("/add")
    @ApiOperation("add")
    Long add(@RequestBody DemoReqDto dto);

    @GetMapping("/{id}")
    @ApiOperation("get")
    DemoReqDto get(@PathVariable("id") Long id);
}
