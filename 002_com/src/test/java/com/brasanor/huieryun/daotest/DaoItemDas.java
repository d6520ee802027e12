/*
 * Das for DaoItem with Long ids; all of its behaviour comes from BaseMpDasImpl.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.dao.mybatis.das.impl.BaseMpDasImpl;

import org.springframework.stereotype.Repository;

@Repository
public class DaoItemDas extends BaseMpDasImpl<DaoItem, Long> {
}
