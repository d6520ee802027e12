package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.dao.mybatis.mapper.BaseMpMapper;

public interface Dao4ItemMapper extends BaseMpMapper<Dao4Item, Long> {
}
