/*
 * Answers GET requests with the storage type and ACL from the shared OssConstant.registryVo. The
 * result therefore reflects the latest switch made by OssTypeSwitchInterceptor.
 */
package com.brasanor.huieryun.oss.rest;

import com.brasanor.huieryun.oss.constant.OssConstant;
import com.brasanor.rest.RestResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * GET请求获取OSS的访问配置，返回OSS类型、ACL
 */
@RestController
@RequestMapping("/v1/huieryun/objectstorage/config")
@Api(tags = "获取OSS的访问配置")
public class OssConfigController {
    @ApiOperation(value = "OSS配置接口", notes = "OSS配置接口，用于引导前端切换不同上传组件类型", response = RestResponse.class)
    @RequestMapping(value = "", method = RequestMethod.GET)
    public RestResponse<?> getConfig() {
        // The capacity of 2 fits the two entries. Both values come from whichever settings object
        // is current when the request runs.
        Map<String, String> config = new HashMap<>(2);
        config.put("ossType", OssConstant.registryVo.getOssType());
        config.put("acl", OssConstant.registryVo.getAcl());
        return new RestResponse<>(config);
    }
}
