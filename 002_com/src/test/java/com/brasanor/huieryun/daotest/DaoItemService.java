/*
 * Service for DaoItem with Long ids; all the operations EntityDaoTest calls come from
 * BaseMpServiceImpl.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.dao.mybatis.service.impl.BaseMpServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class DaoItemService extends BaseMpServiceImpl<DaoItem, Long> {
}
