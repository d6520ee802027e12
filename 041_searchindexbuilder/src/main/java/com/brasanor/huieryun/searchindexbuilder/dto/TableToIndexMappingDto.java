/*
 * Holds the configuration that ties one database table to one search index and derives the names
 * the index builder needs. Passing an entity class to the constructor or setEntityType copies the
 * settings from its IndicesEntityMapping annotation when there is one; otherwise entityName comes
 * from the class name. Several getters (index type name, alias name, service bean name, mapper
 * name, field names, mapping file name) compute their value from entityName, indicesPrefix or
 * entityType on the first call and keep it. So the setters for those inputs should run before the
 * first get. getIndicesSettings turns the shard and replica counts into index settings, and
 * compareTo orders mappings by entityName, ignoring case.
 */
package com.brasanor.huieryun.searchindexbuilder.dto;

import com.brasanor.huieryun.opensearch.utils.CustomStringUtils;
import com.brasanor.huieryun.searchindexbuilder.annotations.IndicesEntityMapping;
import com.brasanor.huieryun.searchindexbuilder.constant.IndicesStructureType;
import com.brasanor.vo.BaseVo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表名-索引名字对应关系
 */
public class TableToIndexMappingDto implements Serializable, Comparable<TableToIndexMappingDto> {
    private static final long serialVersionUID = -4114154975644218572L;

    /** 对应表名,表名必须唯一 */
    private String tableName;

    /** 表名对应的实体对象 */
    private Class<?> entityType;

    /** 对应索引名 */
    private String indicesTypeName;

    /** 实体名称，默认取实体类名去掉Dto后的名字 */
    private String entityName;

    /** 主键名1、多个主键已逗号分割 */
    private String keyName = "id";

    /** 主键数据类型 */
    private Class<?> keyClassType = Long.class;

    /**
     * 索引存储格式
     * 
     * @see IndicesStructureType
     */
    private IndicesStructureType indicesStructureType = IndicesStructureType.SINGLE;

    /** 实体属性名列表 */
    private List<String> entityFieldNames;

    /**
     * 索引构建服务名 (实现IIndexBuilderService的Bean名，默认为实体名+IndexBuilderService)
     */
    private String entityIndicesServiceName;

    /** 实体Mapper对象名 */
    private String entityMapperName;

    /** 索引别名 */
    private String indicesAliasesName;

    /** 索引前缀 */
    private String indicesPrefix;

    /** 索引类型定义json文件名 */
    private String indicesFieldTypeDefineFileName;

    /**
     * 全量构建 默认为false
     */
    private boolean buildAll = false;

    /*
     * 分页构建索引，仅在全量构建时从注解读取
     */
    private boolean pageBuildIndex = false;

    /** 增量构建 默认为false */
    private boolean incrementUpdate = false;

    /** 分库分表的表设置为true */
    private boolean drdsShardingTable = false;

    /**
     * 在增量更新情况下，更新动作是否构建全部索引还是只更新变化字段的索引
     */
    private boolean partialUpdate = false;

    /**索引分片数 默认5 */
    private int numberOfShards = 5;

    /** 索引副本数 默认1 */
    private int numberOfReplicas = 1;

    public TableToIndexMappingDto() {

    }

    /**
     * Delegates to setEntityType, so the annotation values and the derived entityName are applied
     * during construction.
     */
    public TableToIndexMappingDto(Class<?> entityType) {
        this.setEntityType(entityType);
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * Annotation values overwrite any earlier tableName, keyName, key type, structure type, flags
     * and counts. A null class only sets entityType to null and leaves every other field as it
     * was.
     */
    public void setEntityType(Class<?> entityType) {
        this.entityType = entityType;
        if (entityType == null) {
            return;
        }

        IndicesEntityMapping alias = entityType.getAnnotation(IndicesEntityMapping.class);
        if (alias != null) {
            this.entityName = alias.name();
            // Only a non-empty annotation value is taken, lowercased, so "OrderItem" becomes
            // "orderitem". An empty value leaves indicesTypeName alone so it can still be derived
            // later from entityName.
            if (!alias.indicesTypeName().equalsIgnoreCase("")) {
                this.indicesTypeName = alias.indicesTypeName().toLowerCase();
            }
            this.tableName = alias.tableName();
            this.keyName = alias.keyName();
            this.keyClassType = alias.keyClassType();

            this.indicesStructureType = alias.indicesStructureType();
            this.buildAll = alias.buildAll();
            // pageBuildIndex is read from the annotation only when buildAll is true; otherwise it
            // keeps its current value, which is false by default.
            if(buildAll){
                this.pageBuildIndex = alias.pageBuildIndex();
            }
            this.incrementUpdate = alias.incrementUpdate();
            this.drdsShardingTable = alias.drdsShardingTable();
            this.partialUpdate = alias.partialUpdate();

            this.numberOfReplicas = alias.numberOfReplicas();
            this.numberOfShards = alias.numberOfShards();

        }
        // Annotation values are never null, so this runs only without the annotation and only when
        // no entityName was set before. replaceAll removes every "Dto", so OrderDto becomes Order
        // before CustomStringUtils.toClassPropertyName is applied.
        if (entityName == null) {
            this.entityName = entityType.getSimpleName().replaceAll("Dto", "");
            this.entityName = CustomStringUtils.toClassPropertyName(this.entityName);
        }

    }

    /**
     * Falls back to entityName lowercased and stores the result; for example, orderItem gives
     * orderitem. Once stored, later changes to entityName no longer affect it.
     */
    public String getIndicesTypeName() {
        if (indicesTypeName == null) {
            this.indicesTypeName = entityName.toLowerCase();
        }
        return indicesTypeName;
    }

    public void setIndicesTypeName(String indicesTypeName) {
        this.indicesTypeName = indicesTypeName;
    }

    public String getIndicesAliasesName() {
        if (indicesAliasesName == null) {
            // Built once as prefix, an underscore and the type name; for example, prefix shop and
            // type orderitem give shop_orderitem. The prefix must therefore be set before the
            // first call.
            this.indicesAliasesName = String.format("%s_%s", this.getIndicesPrefix(), this.getIndicesTypeName());
        }

        return indicesAliasesName;
    }

    public void setIndicesAliasesName(String indicesAliasesName) {
        this.indicesAliasesName = indicesAliasesName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public Class<?> getKeyClassType() {
        return keyClassType;
    }

    public void setKeyClassType(Class<?> keyClassType) {
        this.keyClassType = keyClassType;
    }

    public void setEntityFieldNames(List<String> entityFieldNames) {
        this.entityFieldNames = entityFieldNames;
    }

    public IndicesStructureType getIndicesStructureType() {
        return indicesStructureType;
    }

    public void setIndicesStructureType(IndicesStructureType indicesStructureType) {
        this.indicesStructureType = indicesStructureType;
    }

    public String getEntityIndicesServiceName() {
        if (entityIndicesServiceName == null) {
            // The default bean name appends IndexBuilderService to entityName, so orderItem gives
            // orderItemIndexBuilderService. The change-event processor looks up the builder bean
            // under this name.
            this.entityIndicesServiceName = this.entityName + "IndexBuilderService";
        }

        return entityIndicesServiceName;
    }

    public void setEntityIndicesServiceName(String entityServiceName) {
        this.entityIndicesServiceName = entityServiceName;
    }

    public String getEntityMapperName() {
        if (this.entityMapperName == null) {
            // The default appends Mapper to entityName, so orderItem gives orderItemMapper.
            this.entityMapperName = this.entityName + "Mapper";
        }

        return entityMapperName;
    }

    public void setEntityMapperName(String entityMapperName) {
        this.entityMapperName = entityMapperName;
    }

    public List<String> getEntityFieldNames() {
        if (this.entityFieldNames == null) {
            // Read lazily from entityType through getFiledNames and then kept; the change-event
            // processor keeps only the event columns whose property names appear in this list.
            this.entityFieldNames = getFiledNames(entityType);
        }
        return this.entityFieldNames;
    }

    public List<String> getKeyClassFieldNames() {
        if (this.keyClassType == null) {
            return null;
        }

        // A null key type, or any type whose name starts with java.lang such as the default Long,
        // yields null, so only a key class outside java.lang gives a field list.
        if (this.keyClassType.getName().startsWith("java.lang")) {
            return null;
        }

        return getFiledNames(this.keyClassType);
    }

    /**
     * 获取类的属性字段列表(直至直到BaseVo)
     */
    private List<String> getFiledNames(Class<?> clazz) {
        List<String> filedNames = new ArrayList<String>();

        Field[] fields = null;
        // Walks up the superclass chain and stops on reaching BaseVo or running out of
        // superclasses, so fields declared in BaseVo and its ancestors are left out. Each class's
        // fields are added before its parent's, and a name declared in both a class and its parent
        // appears twice.
        while (clazz != null && clazz != BaseVo.class) {
            fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    // Modifiers 8=静态 16=final 的字段不用
                    continue;
                } else {
                    filedNames.add(field.getName());
                }
            }

            clazz = clazz.getSuperclass();
        }
        return filedNames;
    }

    /**
     * 获取索引类型定义文件名(ClassPath绝对路径）
     */
    public String getIndicesFieldTypeDefineFileName() {
        if (indicesFieldTypeDefineFileName == null) {
            // The default is a classpath path built from the type name; for example, orderitem
            // gives /mappings/orderitem.json.
            this.indicesFieldTypeDefineFileName = String.format("/mappings/%s.json", this.getIndicesTypeName());
        }

        return indicesFieldTypeDefineFileName;
    }

    public String getIndicesPrefix() {
        return indicesPrefix;
    }

    public void setIndicesPrefix(String indicesPrefix) {
        this.indicesPrefix = indicesPrefix;
    }

    public boolean isBuildAll() {
        return buildAll;
    }

    public void setBuildAll(boolean buildAll) {
        this.buildAll = buildAll;
    }

    public boolean isPageBuildIndex() {
        return pageBuildIndex;
    }

    public void setPageBuildIndex(boolean pageBuildIndex) {
        this.pageBuildIndex = pageBuildIndex;
    }

    public boolean isIncrementUpdate() {
        return incrementUpdate;
    }

    public void setIncrementUpdate(boolean incrementUpdate) {
        this.incrementUpdate = incrementUpdate;
    }

    public boolean isDrdsShardingTable() {
        return drdsShardingTable;
    }

    public void setDrdsShardingTable(boolean drdsShardingTable) {
        this.drdsShardingTable = drdsShardingTable;
    }

    public void setIndicesFieldTypeDefineFileName(String indicesFieldTypeDefineFileName) {
        this.indicesFieldTypeDefineFileName = indicesFieldTypeDefineFileName;
    }

    public boolean isPartialUpdate() {
        return partialUpdate;
    }

    public void setPartialUpdate(boolean partialUpdate) {
        this.partialUpdate = partialUpdate;
    }

    public Map<String,Object> getIndicesSettings(){
    	// Builds a new map on each call. With no annotation it holds index.number_of_shards 5 and
    	// index.number_of_replicas 1; otherwise it holds the annotation's counts.
    	Map<String,Object> settings = new HashMap<String,Object>(2);
    	
    	settings.put("index.number_of_shards", this.numberOfShards);
    	settings.put("index.number_of_replicas", this.numberOfReplicas);
    	
    	return settings;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TableToIndexMappingDto [");
        if (tableName != null) {
            builder.append("tableName=");
            builder.append(tableName);
            builder.append(", ");
        }
        if (entityType != null) {
            builder.append("entityType=");
            builder.append(entityType);
            builder.append(", ");
        }
        // These lazy getters also compute and store their derived values, so printing an instance
        // fixes them. entityFieldNames, by contrast, is read straight from the field and shows
        // only once it has been computed.
        if (getIndicesTypeName() != null) {
            builder.append("indicesTypeName=");
            builder.append(getIndicesTypeName());
            builder.append(", ");
        }
        if (entityName != null) {
            builder.append("entityName=");
            builder.append(entityName);
            builder.append(", ");
        }
        if (keyName != null) {
            builder.append("keyName=");
            builder.append(keyName);
            builder.append(", ");
        }
        if (keyClassType != null) {
            builder.append("keyClassType=");
            builder.append(keyClassType);
            builder.append(", ");
        }
        if (indicesStructureType != null) {
            builder.append("indicesStructureType=");
            builder.append(indicesStructureType);
            builder.append(", ");
        }
        if (entityFieldNames != null) {
            builder.append("entityFieldNames=");
            builder.append(entityFieldNames);
            builder.append(", ");
        }
        if (getEntityIndicesServiceName() != null) {
            builder.append("entityIndicesServiceName=");
            builder.append(getEntityIndicesServiceName());
            builder.append(", ");
        }
        if (getEntityMapperName() != null) {
            builder.append("entityMapperName=");
            builder.append(getEntityMapperName());
            builder.append(", ");
        }
        if (getIndicesAliasesName() != null) {
            builder.append("indicesAliasesName=");
            builder.append(getIndicesAliasesName());
            builder.append(", ");
        }
        if (getIndicesPrefix() != null) {
            builder.append("indicesPrefix=");
            builder.append(getIndicesPrefix());
            builder.append(", ");
        }
        if (getIndicesFieldTypeDefineFileName() != null) {
            builder.append("indicesFieldTypeDefineFileName=");
            builder.append(getIndicesFieldTypeDefineFileName());
            builder.append(", ");
        }
        builder.append("drdsShardingTable=");
        builder.append(drdsShardingTable);
        builder.append(", ");
        builder.append("partialUpdate=");
        builder.append(partialUpdate);
        builder.append(", ");
        builder.append("pageBuildIndex=");
        builder.append(pageBuildIndex);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int compareTo(TableToIndexMappingDto arg0) {
        // Ordering depends only on entityName, ignoring case, so two mappings whose names differ
        // only in case compare as equal.
        return this.entityName.compareToIgnoreCase(arg0.entityName);
    }
}
