/*
 * Type model for a DTO, adding two flags to the inherited type model for templates to read.
 */
package com.brasanor.huieryun.xmeta.fodel;

public class DtoFodel extends AbstractTypeFodel {

    /**
     * 是否是对已有DTO的扩展定义
     */
    private Boolean append = false;

    /**
     * 是否跳过自动添加属性（如id）
     */
    private boolean skipAttrAutoAppend = true;

    /**
     * Boxed, so setAppend(null) makes this return null rather than false.
     */
    public Boolean isAppend() {
        return append;
    }

    public void setAppend(Boolean append) {
        this.append = append;
    }

    public boolean getSkipAttrAutoAppend() {
        return skipAttrAutoAppend;
    }

    public void setSkipAttrAutoAppend(boolean skipAttrAutoAppend) {
        this.skipAttrAutoAppend = skipAttrAutoAppend;
    }
}
