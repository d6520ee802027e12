/*
 * Chained query over an EO mapper that, when asked, starts with the condition dr = 0 ahead of any
 * conditions the caller adds.
 */
package com.baomidou.mybatisplus.extension;

import com.baomidou.mybatisplus.extension.conditions.query.QueryChainWrapper;
import com.brasanor.eo.BaseEo;
import com.brasanor.huieryun.ds.BaseMapper;

/**
 * 面向EO Mapper的链式查询，可选只查未删除(dr = 0)的数据
 *
 * @param <T> EO类型
 */
public class ExtQueryChainWrapper<T extends BaseEo> extends QueryChainWrapper<T> {

    public ExtQueryChainWrapper(BaseMapper<T> baseMapper, boolean isUseDr) {
        super(baseMapper);
        // With false, no dr condition is added and rows of every dr value are returned.
        if (isUseDr) {
            eq("dr", 0);
        }
    }
}
