/*
 * Carries one suggested keyword and the number of documents that contain it. The count is
 * transient and marked @JsonIgnore, so Java serialization and Jackson output carry only the
 * keyword.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.vo.BaseVo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 搜索建议结果定义
 */
@ApiModel(value = "SuggestResultVo", description = "搜索建议结果定义")
public class SuggestResultVo extends BaseVo {

    protected static final long serialVersionUID = 7418694613625144444L;

    /**
     * 建议关键字
     */
    @ApiModelProperty(value = "建议关键字")
    protected String keyword;

    /**
     * 建议关键字文档数量
     */
    @ApiModelProperty(value = "建议关键字文档数量")
    @JsonIgnore
    protected transient Long quantity;

    /**
     * 获取建议关键字
     * @return String 建议关键字
     */
    public final String getKeyword() {
        return this.keyword;
    }

    /**
     * 设置建议关键字
     * @param keyword 建议关键字
     */
    public final void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    /**
     * 获取建议关键字文档数量
     * @return Long 建议关键字文档数量
     */
    public final Long getQuantity() {
        // After Java deserialization this returns null, because the transient field is not
        // restored.
        return this.quantity;
    }

    /**
     * 设置建议关键字文档数量
     * @param quantity 建议关键字文档数量
     */
    public final void setQuantity(final Long quantity) {
        this.quantity = quantity;
    }
}
