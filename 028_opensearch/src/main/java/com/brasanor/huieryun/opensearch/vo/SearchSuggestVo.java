package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.huieryun.opensearch.enums.SuggestType;

/**
 * @description 搜索建议实体对象定义
 */
public class SearchSuggestVo extends SearchBaseVo {

    /**
     * This is the Java serialization stream version, and it is honoured whatever its access
     * modifier. Changing it makes previously serialized instances fail to deserialize.
     */
    protected static final long serialVersionUID = -3200624565543407403L;

    /**
     * 联想词类型
     */
    protected SuggestType suggestType;

    /**
     * 字段名称
     */
    protected String fieldName;

    /**
     * 输入关键词
     */
    protected String keyWord;

    /**
     * 获取联想词类型
     * @return SuggestType 联想词类型
     */
    public final SuggestType getSuggestType() {
        return this.suggestType;
    }

    /**
     * 设置联想词类型
     * @param suggestType 联想词类型
     */
    public final void setSuggestType(final SuggestType suggestType) {
        this.suggestType = suggestType;
    }

    /**
     * 获取字段名称
     * @return String 字段名称
     */
    public final String getFieldName() {
        return this.fieldName;
    }

    /**
     * 设置字段名称
     * @param fieldName 字段名称
     */
    public final void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * 获取输入关键词
     * @return String 输入关键词
     */
    public final String getKeyWord() {
        return this.keyWord;
    }

    /**
     * 设置输入关键词
     * @param keyWord 输入关键词
     */
    public final void setKeyWord(final String keyWord) {
        this.keyWord = keyWord;
    }
}
