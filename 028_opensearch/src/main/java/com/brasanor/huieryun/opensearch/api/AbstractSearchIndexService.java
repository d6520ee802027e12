/*
 * Base for ISearchIndexService implementations; subclasses define init, which receives the
 * OpenSearchVo settings.
 */
package com.brasanor.huieryun.opensearch.api;

import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;

public abstract class AbstractSearchIndexService implements ISearchIndexService {

    protected OpenSearchVo openSearchVo;
    /**
     * 初始化
     *
     * @param openSearchVo 相关设置信息
     */
    public abstract void init(final OpenSearchVo openSearchVo);
}
