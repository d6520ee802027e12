package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.ds.BaseMapper;

public interface Dao4DocMapper extends BaseMapper<Dao4DocEo> {
}
