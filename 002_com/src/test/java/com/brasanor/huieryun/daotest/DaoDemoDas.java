/*
 * Data access for DaoDemoEo with String keys, built on ComBaseDas. ComBaseDas gets its
 * collaborators through the three overrides: the injected cache service, every BaseMapper bean in
 * the context keyed by bean name, and the fixed version text ":dao:".
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.cube.framework.das.ComBaseDas;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.ds.BaseMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DaoDemoDas extends ComBaseDas<DaoDemoEo, String> {
    @Autowired
    private ICacheService cacheService;

    @Autowired
    private Map<String, BaseMapper> mappers;

    @Override
    protected ICacheService getCacheService() {
        return cacheService;
    }

    @Override
    protected Map<String, BaseMapper> getMappers() {
        return mappers;
    }

    @Override
    protected String getVersion() {
        return ":dao:";
    }
}
