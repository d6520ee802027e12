/*
 * Resolves caller-given field names against an index mapping before a search runs.
 * prepareIndexMapping takes the mapping from the cache service, or on a miss from the subclass's
 * getIndexMapping, and then caches it. It stores the mapping's "properties" map in a per-thread
 * slot. getFieldType and getFieldAliasNameBySuffix read only that slot, so prepareIndexMapping
 * must run earlier on the same thread. getMetaNameAndNestedFieldName builds on them and fills in
 * each field's resolved name, nested path and not-found flag in place; subclasses supply init,
 * getIndexMapping and getLogger.
 */
package com.brasanor.huieryun.opensearch.api;

import com.brasanor.huieryun.opensearch.vo.CommonFiledVo;
import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.JacksonUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public abstract class AbstractOpenSearchService implements IOpenSearchService {

    protected OpenSearchVo openSearchVo;
    protected IIndicesMappingCacheService indicesMappingCacheService;
    /**
     * getMetaNameAndNestedFieldName keeps these names as given, with no mapping lookup; "_score"
     * is the search relevance score, not a mapped field.
     */
    protected static final String[] SYSTEM_FIELDS = {"_score"};
    /**
     * Matches the whole string as digits plus an optional unit: "30s" gives groups "30" and "s",
     * and "500" gives "500" with a null unit group.
     */
    protected static final Pattern PATTERN_TIME = Pattern.compile("^(\\d+)(ms|s|m|h|d)?$");
    /**
     * Holds the "properties" map of the index last prepared on the current thread, so concurrent
     * searches on different indices do not read each other's mapping.
     */
    protected ThreadLocal<Map<String, Object>> propertiesCache = new ThreadLocal<>();

    protected static String[] getSystemFields() {
        return SYSTEM_FIELDS;
    }

    protected static Pattern getPatternTime() {
        return PATTERN_TIME;
    }


    /**
     * 初始化
     *
     * @param openSearchVo 相关设置信息
     */
    public abstract void init(final OpenSearchVo openSearchVo);

    /**
     * 是否为系统字段
     */
    protected boolean isSystemFields(String fieldName) {
        for (int i = 0; i < SYSTEM_FIELDS.length; i++) {
            boolean result = SYSTEM_FIELDS[i].equals(fieldName);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取时间的间隔时间(毫秒数)
     *
     * @param timeUnit 时间单位
     */
    protected long getTimeLevel(String timeUnit) {
        // Returns milliseconds per unit, where "m" is minutes, 60,000. A null or any other unit,
        // such as "w", falls back to one hour, 3,600,000. The day value, 86,400,000, still fits in
        // an int.
        if (null != timeUnit) {
            switch (timeUnit) {
                case "ms":
                    return 1;
                case "s":
                    return 1000;
                case "m":
                    return 60 * 1000;
                case "h":
                    return 60 * 60 * 1000;
                case "d":
                    return 24 * 60 * 60 * 1000;
                default:
                    break;
            }
        }
        return 60 * 60 * 1000;
    }

    /**
     * 获取字段名称
     */
    protected void getMetaNameAndNestedFieldName(List<? extends CommonFiledVo> fields) {
        for (CommonFiledVo field : fields) {
            String fieldName = field.getFieldName();
            if (null != field.getFieldMetaName()) {
                fieldName = field.getFieldMetaName();
            }
            if (fieldName == null) {
                field.setNotFoundField(true);
                continue;
            }

            if (isSystemFields(fieldName)) {
                field.setFieldMetaName(fieldName);
                continue;
            }

            // getFieldMetaName throws BusinessRuntimeException for an unknown field. Catching
            // every RuntimeException also covers a dotted path whose middle segment is missing,
            // and the field is then skipped as not found.
            try {
                field.setFieldMetaName(getFieldMetaName(fieldName));
            } catch (RuntimeException e) {
                field.setNotFoundField(true);
                continue;
            }

            // Uses the name as given, not the resolved one, and looks up each segment among the
            // top-level properties only. The first segment typed "nested" becomes the nested path,
            // so "items.price" with a nested "items" gives "items".
            if (fieldName.contains(".")) {
                String[] fieldNames = fieldName.split("\\.");
                for (int i = 0; i < fieldNames.length; i++) {
                    String fieldType = getFieldType(fieldNames[i]);
                    if (fieldType != null && fieldType.equals("nested")) {
                        field.setNestedFieldName(fieldNames[i]);
                        field.setNestedType(true);
                        break;
                    }
                }
            }

            // A sub-field that cannot be resolved flags the whole field as not found, but the meta
            // name and nested data already set are kept.
            String subFieldName = field.getSubFieldName();
            if (null != field.getSubFieldMetaName()) {
                subFieldName = field.getSubFieldMetaName();
            }
            if (subFieldName != null) {
                try {
                    field.setSubFieldMetaName(getFieldMetaName(subFieldName));
                } catch (RuntimeException e) {
                    field.setNotFoundField(true);
                }
            }
        }
    }

    /**
     * 根据字段名称获取字段类型
     *
     * @param fieldName 字段别名
     * @return 字段类型
     */
    protected String getFieldType(String fieldName) {
        Map<String, Object> properties = propertiesCache.get();
        Map<String, Object> obj = (Map<String, Object>) properties.get(fieldName);
        if (obj == null) {
            getLogger().warn("Can't Find FieldName,FieldName=" + fieldName);
            return null;
        }

        Object fieldType = obj.get("type");
        if (fieldType == null) {
            getLogger().warn("Get Field Type Failure,FieldName=" + fieldName);
            return null;
        }
        return String.valueOf(fieldType);
    }

    /**
     * 根据字段别名获取字段名称
     *
     * @param fieldName 字段别名
     * @return 字段名称
     */
    protected String getFieldMetaName(String fieldName) {
        // Prefers the ".keyword" form, so a text field "title" becomes "title.keyword"; a field
        // with no keyword form is returned unchanged.
        String keyWord = getFieldAliasNameBySuffix(fieldName, "keyword");
        if (keyWord != null) {
            return keyWord;
        }
        return fieldName;
    }

    /**
     * 获取带后缀的子字段名称
     *
     * @param fieldName 字段名称
     * @param suffix    子字段后缀
     */
    protected String getFieldAliasNameBySuffix(String fieldName, String suffix) {
        Map<String, Object> properties = propertiesCache.get();
        Map<String, Object> obj = null;
        // A dotted name descends through each level's "properties" map, so "a.b" reads
        // properties[a].properties[b].
        if (fieldName.contains(".")) {
            String[] fieldNames = fieldName.split("\\.");
            obj = (Map<String, Object>) properties.get(fieldNames[0]);
            for (int i = 1; i < fieldNames.length; i++) {
                obj = (Map<String, Object>) obj.get("properties");
                obj = (Map<String, Object>) obj.get(fieldNames[i]);
            }
        } else {
            obj = (Map<String, Object>) properties.get(fieldName);
        }
        if (obj == null) {
            String msg = String.format("FieldName :%s is not found!", fieldName);
            getLogger().error(msg);
            throw new BusinessRuntimeException(msg);
        }

        // With multi-fields, the suffixed name is returned only when that sub-field exists; this
        // branch has no text fallback.
        if (obj.containsKey("fields")) {
            obj = (Map<String, Object>) obj.get("fields");
            if (obj.containsKey(suffix)) {
                return fieldName + "." + suffix;
            }
        } else {
            // Without multi-fields, a "text" field still gets ".keyword" appended when that suffix
            // is asked for. Anything else returns null after a debug dump.
            if (obj.containsKey("type") && obj.get("type").equals("text") && suffix.equals("keyword")) {
                return fieldName + "." + suffix;
            } else {
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug(JacksonUtil.toJson(obj));
                }
            }
        }
        return null;
    }

    /**
     * The cache is keyed by index name alone, so typeName matters only on a miss. Both paths take
     * the "properties" entry of the whole mapping, so a mapping without one leaves the slot null.
     */
    protected void prepareIndexMapping(String indexName, String typeName) {
        Map<String, Object> mapping = indicesMappingCacheService.getMappingFromCache(indexName);
        if (mapping != null) {
            propertiesCache.set((Map<String, Object>) mapping.get("properties"));
            return;
        }
        mapping = getIndexMapping(indexName, typeName);
        Map<String, Object> properties = (Map<String, Object>) mapping.get("properties");
        propertiesCache.set(properties);
        indicesMappingCacheService.putMappingToCache(indexName, mapping);
    }

    /**
     * 获取索引类型映射
     *
     * @param indexName 索引名
     * @param typeName  类型名
     * @return 返回索引类型映射
     */
    protected abstract Map<String, Object> getIndexMapping(String indexName, String typeName);

    protected abstract Logger getLogger();

    protected ThreadLocal<Map<String, Object>> getPropertiesCache() {
        return propertiesCache;
    }

    /**
     * Must be set before prepareIndexMapping, which uses it first.
     */
    public void setIndicesMappingCacheService(IIndicesMappingCacheService indicesMappingCacheService) {
        this.indicesMappingCacheService = indicesMappingCacheService;
    }
}
