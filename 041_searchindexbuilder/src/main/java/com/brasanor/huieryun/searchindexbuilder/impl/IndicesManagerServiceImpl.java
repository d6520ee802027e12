/*
 * Administers the search indices of the entities in the mappings array passed to the constructor:
 * it lists their indices, builds all of them or one, and repairs broken ones. Each operation looks
 * up the entity's IIndexBuilderService in the ApplicationContext by the name the mapping carries,
 * and gives the service the mapping if it has none yet. Building all or one index first takes the
 * Redis flag from RedisLockClient, which is fetched lazily from the context, and releases it
 * afterwards. A build request that finds the flag taken is refused rather than queued; listing and
 * repair do not take the flag.
 */
package com.brasanor.huieryun.searchindexbuilder.impl;

import com.brasanor.huieryun.searchindexbuilder.api.IIndexBuilderService;
import com.brasanor.huieryun.searchindexbuilder.api.IIndicesManagerService;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;
import com.brasanor.huieryun.searchindexbuilder.vo.ExceptionIndicesVo;
import com.brasanor.huieryun.searchindexbuilder.vo.IndicesVo;
import com.brasanor.rest.RestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 搜索服务类
 * <p>
 * 索引创建与更新在这里处理
 */
public class IndicesManagerServiceImpl implements IIndicesManagerService, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(IndicesManagerServiceImpl.class);
    /**
     * Set by Spring through setApplicationContext; every lookup below depends on it, so the
     * service must be a context-managed bean before any call.
     */
    protected ApplicationContext context;
    protected RedisLockClient redisLockClient;

    protected TableToIndexMappingDto[] mappings;

    public IndicesManagerServiceImpl(TableToIndexMappingDto[] mappings) {
        this.mappings = mappings;
    }


    @Override
    public RestResponse<String> getAllIndices() {
        List<IndicesVo> list = new ArrayList<IndicesVo>();

        try {

            // 遍历所有实体，收集索引库信息
            for (TableToIndexMappingDto mapping : mappings) {
                IIndexBuilderService indexBuilderService = null;
                try {
                    // A mapping with no matching service bean is logged and skipped, so the list
                    // still covers the remaining entities.
                    indexBuilderService = context.getBean(mapping.getEntityIndicesServiceName(), IIndexBuilderService.class);
                } catch (Exception e) {
                    logger.warn("查看索引库失败，实体名={} 找不到对应构建服务类！", mapping.getEntityName(), e);
                    continue;
                }

                // The mapping is handed over only when the service has none, so a mapping injected
                // earlier, e.g. by IndicesDtoBeanPostProcessor, is kept.
                if (indexBuilderService.getMapping() == null) {
                    indexBuilderService.setMapping(mapping);
                }

                List<IndicesVo> indicesVos = indexBuilderService.getIndicesInfo();
                if (null != indicesVos && !indicesVos.isEmpty()) {
                    // Appends at the end; a null or empty result adds nothing.
                    list.addAll(list.size(), indicesVos);
                }
            }


            return new RestResponse(list);

        } catch (Exception e) {
            // Any other failure, such as one from getIndicesInfo, discards what was collected and
            // returns result code -1.
            logger.error("查看索引库失败:", e);
            return new RestResponse<String>("-1", "查看索引库失败！" + e.getMessage());
        }
    }

    @Override
    public RestResponse<String> buildAllIndices() {
        return buildAllIndices(null);
    }

    @Override
    public RestResponse<String> buildAllIndices(Map<String,?> params) {

        // Refused with code -1 while another build holds the flag.
        if (!getRedisLockClient().lock()) {
            return new RestResponse<String>("-1", "索引库初始化中，请稍后再试！");
        }

        int failureCount = 0;
        for (TableToIndexMappingDto mapping : mappings) {
            // Only mappings with isBuildAll set are built, and one failure does not stop the rest.
            // Example: three mappings, two of them flagged, one failing: failureCount is 1 and the
            // response is -1, after both flagged builds were attempted.
            if (mapping.isBuildAll()) {
                RestResponse<String> response = buildIndices(mapping, params);
                if (response.getResultCode().equals("-1")) {
                    failureCount++;
                }
            }

        }

        // Released before the result is checked, whether or not any build failed.
        getRedisLockClient().unlock();

        if (failureCount > 0) {
            return new RestResponse<String>("-1", "初始索引库失败！");
        }
        return RestResponse.SUCCEED;
    }

    @Override
    public RestResponse<String> buildIndices(String aliasesName) {
        return buildIndices(aliasesName, null);
    }

    /**
     * Takes no lock itself; both public build paths call it while holding the flag.
     */
    private RestResponse<String> buildIndices(TableToIndexMappingDto mapping, Map<String,?> params) {

        IIndexBuilderService<?,?> indexBuilderService = null;
        try {
            indexBuilderService = context.getBean(mapping.getEntityIndicesServiceName(), IIndexBuilderService.class);
        } catch (Exception e) {
            logger.error("初始化索引库失败，实体名={} 找不到对应构建服务类！", mapping.getEntityName(), e);
            return new RestResponse<String>("-1", "初始索引库失败，实体名=" + mapping.getEntityName() + " 找不到对应构建服务类！");
        }
        if (indexBuilderService.getMapping() == null) {
            indexBuilderService.setMapping(mapping);
        }
        try {
            // Exceptions from the build become a -1 response, which buildAllIndices counts as a
            // failure.
            indexBuilderService.buildAllIndex(params);
        } catch (Exception e) {
            logger.error("初始索引库失败:", e);
            return new RestResponse<String>("-1", "初始索引库失败！" + e.getMessage());
        }
        return RestResponse.SUCCEED;
    }



    @Override
    public RestResponse<String> buildIndices(String aliasesName, Map<String,?> params) {

        if (!getRedisLockClient().lock()) {
            return new RestResponse<String>("-1", "索引库初始化中，请稍后再试！");
        }

        TableToIndexMappingDto mapping = null;
        for (int i = 0; i < mappings.length; i++) {
            // The first mapping whose alias equals aliasesName, ignoring case, wins; a null
            // aliasesName matches nothing.
            if (mappings[i].getIndicesAliasesName().equalsIgnoreCase(aliasesName)) {
                mapping = mappings[i];
                break;
            }
        }
        if (mapping == null) {
            // The flag is released on this early return too; otherwise every later build would be
            // refused.
            getRedisLockClient().unlock();
            return new RestResponse<String>("-1", String.format("初始索引库失败！aliasesName=%s不存在！", aliasesName));
        }

        RestResponse<String> response = buildIndices(mapping, params);

        getRedisLockClient().unlock();

        return response;

    }

    /**
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    protected ApplicationContext getContext() {
        return context;
    }

    protected RedisLockClient getRedisLockClient() {
        if (null == redisLockClient) {
            // Looked up by type on first use and cached in the field for later calls.
            redisLockClient = (RedisLockClient) context.getBean(RedisLockClient.class);
        }
        return redisLockClient;
    }


    public TableToIndexMappingDto[] getMappings() {
        // Returns the held array itself, not a copy.
        return mappings;
    }

    @Override
    public RestResponse<?> fixExceptionIndices(String aliasesName) {
        TableToIndexMappingDto mapping = null;
        // Same case-insensitive alias lookup as buildIndices, but repair runs without taking the
        // Redis flag.
        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].getIndicesAliasesName().equalsIgnoreCase(aliasesName)) {
                mapping = mappings[i];
                break;
            }
        }
        if (mapping == null) {
            return new RestResponse<String>("-1", String.format("初始索引库失败！aliasesName=%s不存在！", aliasesName));
        }

        IIndexBuilderService<?,?> indexBuilderService = null;
        try {
            indexBuilderService = context.getBean(mapping.getEntityIndicesServiceName(), IIndexBuilderService.class);
        } catch (Exception e) {
            logger.error("初始化索引库失败，实体名={} 找不到对应构建服务类！", mapping.getEntityName(), e);
            return new RestResponse<String>("-1", "初始索引库失败，实体名=" + mapping.getEntityName() + " 找不到对应构建服务类！");
        }
        if (indexBuilderService.getMapping() == null) {
            indexBuilderService.setMapping(mapping);
        }
        try {
            ExceptionIndicesVo indicesVo = indexBuilderService.fixExceptionIndices();

            // The ExceptionIndicesVo becomes the response body.
            return new RestResponse(indicesVo);
        } catch (Exception e) {
            logger.warn("修复索引库失败！", e);
            return new RestResponse<String>("-1", "查看索引库失败！" + e.getMessage());
        }
    }
}
