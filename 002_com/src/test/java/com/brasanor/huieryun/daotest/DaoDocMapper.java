/*
 * Mapper for DaoDocEo; it declares nothing of its own, so all its methods come from BaseMapper.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.ds.BaseMapper;

public interface DaoDocMapper extends BaseMapper<DaoDocEo> {
}
