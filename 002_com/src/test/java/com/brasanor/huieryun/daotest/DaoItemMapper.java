/*
 * Mapper for DaoItem with Long ids; it declares nothing of its own beyond BaseMpMapper.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.dao.mybatis.mapper.BaseMpMapper;

public interface DaoItemMapper extends BaseMpMapper<DaoItem, Long> {
}
