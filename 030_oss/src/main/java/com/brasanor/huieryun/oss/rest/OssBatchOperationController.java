/*
 * Exposes one POST endpoint that passes a batch download request body to the injected storage
 * service. It wraps the returned URI result in a RestResponse.
 */
package com.brasanor.huieryun.oss.rest;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.provider.domain.BatchDownloadParam;
import com.brasanor.rest.RestResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * oss批量操作处理（当前仅支持阿里云OSS批量下载）
 */
@RestController
@RequestMapping("/v1/huieryun/objectstorage/batch")
@Api(tags = "OSS批量操作（当前仅支持阿里云OSS批量下载）")
public class OssBatchOperationController {

    @Resource
    private IObjectStorageService objectStorageService;

    @ApiOperation(value = "获取文件批量下载地址", notes = "获取文件批量下载地址", response = RestResponse.class)
    @PostMapping("/uri")
    public RestResponse<?> getBatchFileUri(@RequestBody BatchDownloadParam batchDownloadParam){
        // Uses the service bean built at startup. The ossType interceptor is registered only for
        // the policy path, so it does not run for this /batch path.
        return new RestResponse<>(objectStorageService.getBatchFileUri(batchDownloadParam));
    }
}
