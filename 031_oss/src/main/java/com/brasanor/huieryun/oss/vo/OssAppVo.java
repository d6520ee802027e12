/*
 * Links an application id to its storage directory; equality ignores BaseVo fields.
 */
package com.brasanor.huieryun.oss.vo;

import com.brasanor.vo.BaseVo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 应用在对象存储中的标识与目录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class OssAppVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    private String appId;
    private String dir;
}
