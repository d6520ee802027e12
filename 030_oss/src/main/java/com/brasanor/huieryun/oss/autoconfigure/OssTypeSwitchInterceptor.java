/*
 * Chooses which storage connection settings are used, based on an ossType request header. Before
 * each matched request it maps the header to an ObjectStorageType and looks up the matching vendor
 * settings bean through SpringBeanUtil. It then stores that bean in the shared static
 * OssConstant.registryVo, which OssConfigController and other readers see. Because the field is
 * process-wide, a switch made by one request stays in force for later requests until another
 * header changes it.
 */
package com.brasanor.huieryun.oss.autoconfigure;

import com.brasanor.huieryun.oss.constant.OssConstant;
import com.brasanor.huieryun.oss.enums.ObjectStorageType;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.util.SpringBeanUtil;

import org.springframework.beans.BeansException;
import org.springframework.context.annotation.DependsOn;
import org.springframework.ui.ModelMap;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.WebRequestInterceptor;

/**
 * 根据请求头ossType切换OSS服务配置
 */
@DependsOn("springBeanUtil")
public class OssTypeSwitchInterceptor implements WebRequestInterceptor {

    /**
     * rest请求前切换
     *
     * @param request
     */
    @Override
    public void preHandle(WebRequest request) throws Exception {
        String ossType = request.getHeader("ossType");
        if (ossType == null) {
            return;
        }
        // The header is upper-cased before the lookup, so minio becomes MINIO and matches. A value
        // that names no constant makes valueOf throw IllegalArgumentException, which fails the
        // request before the handler runs.
        ObjectStorageType type = ObjectStorageType.valueOf(ossType.toUpperCase());
        OssRegistryVo registryVo = null;
        // 读取yml配置属性中的Bean名称
        switch (type) {
            case AMAZONS3:
                try {
                    registryVo = SpringBeanUtil.getBean("awsOssProperties", OssRegistryVo.class);
                } catch (BeansException ignored) {
                }
                break;
            case MINIO:
                try {
                    registryVo = SpringBeanUtil.getBean("minioOssProperties", OssRegistryVo.class);
                } catch (BeansException ignored) {
                }
                break;
            case HUAWEIOBS:
                try {
                    registryVo = SpringBeanUtil.getBean("huaweiOssProperties", OssRegistryVo.class);
                } catch (BeansException ignored) {
                }
                break;
            case JDCLOUDS3:
                try {
                    registryVo = SpringBeanUtil.getBean("jdCloudOssProperties", OssRegistryVo.class);
                } catch (BeansException ignored) {
                }
                break;
            // Any other type falls back to the primary OssProperties settings.
            default:
                try {
                    registryVo = (OssRegistryVo) SpringBeanUtil.getBean(OssProperties.class);
                } catch (BeansException ignored) {
                }
        }
        // When a vendor bean does not exist (its ossType property is unset), registryVo stays null
        // and the current settings are kept.
        if (registryVo == null) {
            return;
        }
        // 配置没有变化，不需要切换
        if (registryVo.equals(OssConstant.registryVo)) {
            return;
        }
        OssConstant.registryVo = registryVo;
    }

    @Override
    public void postHandle(WebRequest request, ModelMap model) throws Exception {

    }

    @Override
    public void afterCompletion(WebRequest request, Exception ex) throws Exception {

    }
}
