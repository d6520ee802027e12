/*
 * Serves REST endpoints that issue temporary object-storage access: an upload policy, STS
 * credentials (one GET and one POST form) and a signed download URL. Every endpoint starts from
 * the shared static configuration OssConstant.registryVo. An optional bucketKey switches to
 * another bucket by deep-copying that configuration and putting the new bucket name into the copy.
 * When the configuration has no bucket name, the bucket and node address are split out of the
 * endpoint host instead. Each request then builds a storage service through ObjectStorageFactory
 * and hands the copy to it.
 */
package com.brasanor.huieryun.oss.rest;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.oss.api.IObjectStorageService;
import com.brasanor.huieryun.oss.api.ObjectStorageFactory;
import com.brasanor.huieryun.oss.constant.OssConstant;
import com.brasanor.huieryun.oss.enums.ObjectStorageType;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.rest.RestResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/huieryun/objectstorage/policy")
@Api(tags = "获取OSS的访问许可")
public class OssPolicyController {

    private static Logger logger = LoggerFactory.getLogger(OssPolicyController.class);
    private static final Pattern GET_HOST_FROM_ENDPIONT = Pattern
            .compile("(http://|https://)?([a-zA-Z\\-0-9]+).([a-zA-Z\\-0-9.]+)");

    public OssPolicyController(Environment env) {
    }

    @ApiOperation(value = "获取文件上传临时授权", notes = "获取文件上传临时授权", response = RestResponse.class)
    @RequestMapping(value = "/{appId}/getpolicy", method = RequestMethod.GET)
    public RestResponse<?> applyPolicy(@PathVariable(required = false) String appId,
                                       @RequestParam(value = "bucketKey",required = false) String bucketKey,
                                       @RequestParam(value = "fileType",required = false) String fileType) {
        logger.info("OssConstant.APP_ID:{}, appId:{}", OssConstant.APP_ID, appId);
        OssRegistryVo registryVo = OssConstant.registryVo;
        if(StringUtils.isNotEmpty(bucketKey)){
            // An empty bucketKey keeps the shared default configuration; a key that is not
            // recognised yields null, and the request is answered with code 10001.
            registryVo = isKnownBucketKey(bucketKey) ? assembleRegistryVo(bucketKey) : null;
        }
        if (null == registryVo) {
            return new RestResponse("10001", "bucketKey 错误！");
        }
        try {
            IObjectStorageService service = ObjectStorageFactory.createObjectStorage(OssConstant.registryVo);
            // A bare type gets a trailing slash ("image" becomes "image/"), while a value such as
            // "image/png" or a blank value is passed on unchanged.
            if (StringUtils.isNoneBlank(fileType) && !fileType.contains("/")) {
                fileType = fileType + "/";
            }
            Map<String, String> respMap = service.createPolicy(registryVo, fileType);
            return new RestResponse(respMap);
        } catch (Exception e) {
            logger.error("授权错误,{} ", e.getMessage(), e);
            return new RestResponse("500", "授权错误");
        }
    }

    @ApiOperation(value = "sts签名接口", notes = "sts签名接口,仅支持阿里云OSS", response = RestResponse.class)
    @RequestMapping(value = "/{appId}/sts", method = RequestMethod.GET)
    public RestResponse<?> stsAuth(@PathVariable(required = false) String appId,
                                    @RequestParam(value = "bucketKey",required = false) String bucketKey) {
        OssRegistryVo registryVo = OssConstant.registryVo;
        if(StringUtils.isNotEmpty(bucketKey)){
            registryVo = isKnownBucketKey(bucketKey) ? assembleRegistryVo(bucketKey) : null;
        }
        if (null == registryVo) {
            return new RestResponse("10001", "bucketKey 错误！");
        }
        String bucketName = registryVo.getBucketName();
        String endPoint = registryVo.getEndpoint();
        // 若bucketName属性为空,则取endpoint中的值(该方法不适用于自定义域名)
        if (StringUtils.isBlank(bucketName) && StringUtils.isNotBlank(endPoint)) {
            // Reached only when the bucket name is blank, so the bucket and the node address are
            // taken from the endpoint host, and the endpoint is replaced by the node part alone.
            Matcher m = GET_HOST_FROM_ENDPIONT.matcher(endPoint);
            if (!m.find()) {
                throw new BusinessRuntimeException("未从{"
                        + endPoint
                        + "}中提取BucketName,及oss节点地址."
                        + "若静态网站地址为自定义域名请联系相关人员修改代码");
            }
            bucketName = m.group(2);
            endPoint = m.group(3);
            registryVo = assembleRegistryVo(bucketName);
            registryVo.setEndpoint(endPoint);
        }
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo);
        TempSignCreateParam tempSignCreateParam = new TempSignCreateParam();
        // The GET form always asks for a fixed 1000-second token, unlike the POST form, which
        // takes the duration from the request body.
        tempSignCreateParam.setDurationSecond(1000L);
        Map<String, String> respMap = service.createSts(registryVo, tempSignCreateParam);
        if (null == respMap) {
            return new RestResponse("500", "授权错误");
        }
        return new RestResponse(respMap);
    }

    @ApiOperation(value = "sts签名接口", notes = "sts签名接口", response = RestResponse.class)
    @RequestMapping(value = "/sts", method = RequestMethod.POST)
    public RestResponse<?> createTemporarySignature(
            @RequestBody TempSignCreateParam tempSignCreateDto) {
        if (tempSignCreateDto == null) {
            return new RestResponse("10001", "缺少请求参数，请用POST方法发起");
        }
        tempSignCreateDto.getAppId();
        OssRegistryVo registryVo = OssConstant.registryVo;
        // The bucket is always the configured bucket name, because this endpoint reads no
        // bucketKey from the request.
        String bucketKey = registryVo.getBucketName();
        if(StringUtils.isNotEmpty(bucketKey)){
            registryVo = assembleRegistryVo(bucketKey);
        }
        if (null == registryVo) {
            return new RestResponse("10001", "bucketKey 错误！");
        }
        String bucketName = registryVo.getBucketName();
        String endPoint = registryVo.getEndpoint();
        // 若bucketName属性为空,则取endpoint中的值(该方法不适用于自定义域名)
        if (StringUtils.isBlank(bucketName) && StringUtils.isNotBlank(endPoint)) {
            Matcher m = GET_HOST_FROM_ENDPIONT.matcher(endPoint);
            if (!m.find()) {
                throw new BusinessRuntimeException("未从{"
                        + endPoint
                        + "}中提取BucketName,及oss节点地址."
                        + "若静态网站地址为自定义域名请联系相关人员修改代码");
            }
            bucketName = m.group(2);
            endPoint = m.group(3);
            registryVo = assembleRegistryVo(bucketName);
            registryVo.setEndpoint(endPoint);
        }
        // A zero or negative duration falls back to 60 seconds before the parameters are passed to
        // createSts.
        if (tempSignCreateDto.getDurationSecond() <= 0) {
            tempSignCreateDto.setDurationSecond(60L); // 如果没有提供，则默认60s
        }

        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo);
        Map<String, String> respMap = service.createSts(registryVo, tempSignCreateDto);
        if (null == respMap) {
            return new RestResponse("500", "授权错误");
        }
        return new RestResponse(respMap);
    }

    @ApiOperation(value = "获取文件授权的下载地址", notes = "获取文件授权的下载地址", response = RestResponse.class)
    @RequestMapping(value = "/{appId}/get-authorized-file-url", method = RequestMethod.GET)
    public RestResponse<String> getAuthorizedFileUrl(@PathVariable(required = false) String appId,
                                                        @RequestParam String fileURI) {
        logger.info("OssConstant.APP_ID:{}, appId:{}", OssConstant.APP_ID, appId);
        if (null == OssConstant.registryVo) {
            return new RestResponse("10001", "bucketKey 错误！");
        }
        OssRegistryVo ossRegistryVo = OssConstant.registryVo;
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(ossRegistryVo);
        // Strips a leading bucket name and then one leading slash, so "main/a/b.png" with bucket
        // "main" becomes "a/b.png"; for AMAZONS3 the slash is kept, giving "/a/b.png".
        if (fileURI.startsWith(ossRegistryVo.getBucketName())) {
            fileURI = fileURI.replaceFirst(ossRegistryVo.getBucketName(), "");
        }
        if (fileURI.startsWith("/") && !ossRegistryVo.getOssType().equalsIgnoreCase(ObjectStorageType.AMAZONS3.name())) {
            fileURI = fileURI.replaceFirst("/", "");
        }
        // The link stays valid for the expiry hours set in the shared configuration.
        return new RestResponse(service.getFileUrlWithQureyParamter(fileURI, ossRegistryVo.getExpireHour()));
    }

    /**
     * Looks bucketKey up in the configuration's extProperty map to get the real bucket name,
     * falling back to the key itself when there is no blank-free entry. The shared configuration
     * is deep-copied by serialization, so the static instance is never changed. For example, with
     * bucket "main", endpoint "main.node.example.com" and extProperty {"img":"pics"}, key "img"
     * gives a copy with bucket "pics" and endpoint "pics.node.example.com". The method returns
     * null when no configuration is loaded.
     */
    private OssRegistryVo assembleRegistryVo(String bucketKey){
        OssRegistryVo registryVo = null;
        String bucketName = null;
        if (null != OssConstant.registryVo) {
            if (null != OssConstant.registryVo.getExtProperty()) {
                bucketName = (String) OssConstant.registryVo.getExtProperty().get(bucketKey);
            }
            if (StrUtil.isBlank(bucketName)) {
                bucketName = bucketKey;
            }
            registryVo = (OssRegistryVo) ObjectUtil.cloneByStream(OssConstant.registryVo);
        }
        if(null != registryVo ){
            if(StringUtils.isNotEmpty(registryVo.getEndpoint())&&StringUtils.isNotEmpty(registryVo.getBucketName())){
                registryVo.setEndpoint(registryVo.getEndpoint().replaceAll(registryVo.getBucketName(),bucketName));
            }
            registryVo.setBucketName(bucketName);
        }
        return registryVo;
    }

    /**
     * A key is accepted if it equals the configured bucket name, or is any key or value of
     * extProperty; the answer is false when there is no configuration. Callers pass only non-empty
     * keys.
     */
    private boolean isKnownBucketKey(String bucketKey) {
        OssRegistryVo configVo = OssConstant.registryVo;
        if (null == configVo) {
            return false;
        }
        if (bucketKey.equals(configVo.getBucketName())) {
            return true;
        }
        return null != configVo.getExtProperty()
                && (configVo.getExtProperty().containsKey(bucketKey)
                || configVo.getExtProperty().containsValue(bucketKey));
    }

}
