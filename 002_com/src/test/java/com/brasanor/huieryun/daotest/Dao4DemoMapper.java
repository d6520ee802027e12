package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.ds.BaseMapper;

public interface Dao4DemoMapper extends BaseMapper<Dao4DemoEo> {
}
