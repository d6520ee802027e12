package com.brasanor.huieryun.starter.searchindexbuilder.app;

import com.brasanor.huieryun.searchindexbuilder.api.BaseMapper;

public interface SibItemMapper extends BaseMapper<Long, SibItemDto> {
}
