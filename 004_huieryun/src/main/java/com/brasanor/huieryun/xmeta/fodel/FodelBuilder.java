/*
 * Turns YAML type definitions, keyed by fully qualified class name, into template models for EO
 * and DTO types, and derives convertor models from DTO models. The public convertTypeDef walks
 * every definition; DTO attributes that include or exclude attributes of another type look that
 * type up in a static cache and, when absent, convert its definition first, so definitions can
 * appear in any order. Results persist across builder instances and calls. convertTypeDef(Map)
 * must run before anything that resolves references, because it stores the definition map they
 * read.
 */
package com.brasanor.huieryun.xmeta.fodel;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.xmeta.util.LogUtil;
import com.brasanor.huieryun.xmeta.util.PackageUtils;
import com.brasanor.huieryun.xmeta.yaml.KeyConsts;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;
import com.brasanor.huieryun.xmeta.yaml.TypeDefYaml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

public class FodelBuilder {
    /**
     * Orika factory with no registered class maps, so mapping copies properties whose names match;
     * shared by all callers.
     */
    private static MapperFactory mapperFactory = new DefaultMapperFactory.Builder().build();
    /**
     * Converted models keyed by fully qualified class name; this same map is returned to callers,
     * and nothing in this class removes entries.
     */
    private static Map<String, AbstractTypeFodel> mapFodel = new HashMap<>();
    /**
     * Definitions from the latest convertTypeDef(Map) call, consulted when a referenced type has
     * not been converted yet.
     */
    private Map<String, TypeDefBucket> mapTypeDefBucket;
    private List<TypeDefBucket> listExcludesTypeDef = new ArrayList<>();

    public Map<String, AbstractTypeFodel> convertTypeDef(Map<String, TypeDefBucket> mapTypeDefBucket) throws IOException {

        this.mapTypeDefBucket = mapTypeDefBucket;
        for (Iterator<TypeDefBucket> it = mapTypeDefBucket.values().iterator(); it.hasNext(); ) {
            TypeDefBucket typeDefBucket = it.next();
            TypeDefYaml typeDefYaml = typeDefBucket.validateBaseDef();
            String clazz = typeDefYaml.getClazz();
            // A type may already be cached because an earlier definition referenced it, or from a
            // previous call, and is then not converted again.
            if (null == mapFodel.get(clazz)) {
                convertTypeDef(typeDefBucket);
            }
        }
        return mapFodel;
    }

    private AbstractTypeFodel convertTypeDef(TypeDefBucket typeDefBucket) throws IOException {
        TypeDefYaml typeDefYaml = typeDefBucket.validateBaseDef();
        // Applied before any field is read, so the conversions below see the patched definition.
        typeDefYaml.patchInherit(typeDefBucket.getObjectType());

        AbstractTypeFodel typeFodel = null;
        // Only EO and DTO are converted; any other object type yields null and nothing is cached.
        switch (typeDefBucket.getObjectType()) {
            case EO:
                typeFodel = convertTypeEo(typeDefBucket);
                break;
            case DTO:
                typeFodel = convertTypeDto(typeDefBucket);
                break;


        }


        if (typeFodel != null) {
            typeFodel.setObjectType(typeDefBucket.getObjectType());
            typeFodel.setModuleType(typeDefBucket.getModuleType());


            // This type is cached only after its whole model is built, while types it references
            // were cached during that build.
            mapFodel.put(typeFodel.getClazz(), typeFodel);
        }

        return typeFodel;
    }


    private void convertTypeCommon(AbstractTypeFodel typeFodel, TypeDefYaml typeDef) {
        typeFodel.setClazz(typeDef.getClazz());
        // The first element becomes the package and the second the simple type name.
        String[] names = PackageUtils.splitNames(typeFodel.getClazz());
        typeFodel.setTypePackage(names[0]);
        typeFodel.setTypeName(names[1]);

        // The inherited type is imported by its full name and stored by its simple name as the
        // parent type.
        typeFodel.addTypeImport(typeDef.getInherit());
        typeFodel.setTypeInherit(PackageUtils.toSimpleName(typeDef.getInherit()));
        typeFodel.setRemark(typeDef.getRemark());
        typeFodel.addContainerName(typeDef.getContainerName());
    }

    /**
     * 根据属性定义，找对应的依赖Eo
     */
    private AbstractTypeFodel getRefFodel(Map<String, ?> attrDef) throws IOException {
        String clazz = (String) attrDef.get("clazz");
        // Cache first; otherwise the referenced definition is converted now, which may recurse
        // through its own includes and excludes.
        AbstractTypeFodel refFodel = mapFodel.get(clazz);
        if (null == refFodel) {
            TypeDefBucket typeDefBucket = mapTypeDefBucket.get(clazz);
            if (typeDefBucket == null) {
                // A missing definition only logs a warning, and the caller receives null.
                LogUtil.getLog().warn("缺少定义:" + clazz);
            } else {
                refFodel = convertTypeDef(typeDefBucket);
            }
        }
        return refFodel;

    }

    private EoFodel convertTypeEo(TypeDefBucket typeDefBucket) {
        TypeDefYaml typeDef = typeDefBucket.validateBaseDef();
        EoFodel eoFodel = new EoFodel();
        convertTypeCommon(eoFodel, typeDef);
        eoFodel.setTable(typeDef.getTable());
        List<AbstractAttrFodel> attrs = new ArrayList<>();
        // Base attributes come first, then each extension definition's attributes in list order,
        // all in one list.
        convertEoAttrs(attrs, typeDef.getAttrs(), eoFodel);
        if (typeDefBucket.getExtDef() != null) {
            for (TypeDefYaml extTypeDef : typeDefBucket.getExtDef()) {
                convertEoAttrs(attrs, extTypeDef.getAttrs(), eoFodel);
                eoFodel.addContainerName(extTypeDef.getContainerName());
            }
        }
        eoFodel.setAttrs(attrs);
        return eoFodel;
    }

    private void convertDtoAttrs(List<AbstractAttrFodel> attrs, List<Map<String, ?>> listAttrDefs,
                                 AbstractTypeFodel typeFodel) throws IOException {
        for (Map<String, ?> attrDef : listAttrDefs) {
            // includes is checked first, so a definition with both keys is handled as includes,
            // and one with neither is a plain attribute.
            if (attrDef.containsKey("includes")) {
                List<AbstractAttrFodel> includeAttrs = convertAttrIncludes(attrDef, typeFodel);
                attrs.addAll(includeAttrs);
            } else if (attrDef.containsKey("excludes")) {
                List<AbstractAttrFodel> excludeAttrs = convertAttrExcludes(attrDef, typeFodel);
                attrs.addAll(excludeAttrs);
            } else {
                DtoAttrFodel attrFodel = new DtoAttrFodel();
                convertAttrCommon(attrFodel, attrDef, typeFodel);
                attrs.add(attrFodel);
            }
        }
    }

    private DtoFodel convertTypeDto(TypeDefBucket typeDefBucket) throws IOException {
        TypeDefYaml typeDef = typeDefBucket.validateBaseDef();
        DtoFodel dtoFodel = new DtoFodel();
        convertTypeCommon(dtoFodel, typeDef);
        List<AbstractAttrFodel> attrs = new ArrayList<>();
        convertDtoAttrs(attrs, typeDef.getAttrs(), dtoFodel);

        if (typeDefBucket.getExtDef() != null) {
            for (TypeDefYaml extTypeDef : typeDefBucket.getExtDef()) {
                convertDtoAttrs(attrs, extTypeDef.getAttrs(), dtoFodel);
                dtoFodel.addContainerName(extTypeDef.getContainerName());
            }
        }

        dtoFodel.setAttrs(attrs);
        return dtoFodel;
    }

    public static ConvertorFodel convertTypeConvertor(DtoFodel dtoFodel) {
        // Orika copies matching properties from the DTO model, such as attrs, before the fields
        // below override names and types.
        ConvertorFodel typeFodel = mapperFactory.getMapperFacade().map(dtoFodel, ConvertorFodel.class);
        typeFodel.setDtoTypeName(dtoFodel.getClazzName());
        typeFodel.setDtoFullTypeName(dtoFodel.getClazz());
        // A DTO without attributes gives null, and no convertor is produced.
        if (typeFodel.getAttrs() == null || typeFodel.getAttrs().size() < 1) {
            return null;
        }
        // The EO comes from the first attribute's refClazz, so that single attribute decides the
        // EO for the whole convertor.
        AbstractAttrFodel attrFodel = typeFodel.getAttrs().get(0);
        LogUtil.getLog().info("以第一个属性的Eo:" + attrFodel.getRefClazz() + "作为映射, dto:" + dtoFodel.getClazz());
        typeFodel.setEoTypeName(PackageUtils.toSimpleName(attrFodel.getRefClazz()));
        typeFodel.setEoFullTypeName(attrFodel.getRefClazz());
        // Only a ".dto." segment with dots on both sides is replaced: com.a.dto.user becomes
        // com.a.convertor.user, while a package ending in .dto stays unchanged; UserDto becomes
        // UserDtoConvertor.
        typeFodel.setTypePackage(dtoFodel.getTypePackage().replace(".dto.", ".convertor."));
        typeFodel.setTypeName(dtoFodel.getTypeName() + "Convertor");
        typeFodel.rebuildClazz();
        typeFodel.setModuleType(ModuleType.BIZ);
        typeFodel.setObjectType(ObjectType.CONVERTOR);
        // The DTO's parent type is not carried over to the convertor.
        typeFodel.setTypeInherit(null);
        return typeFodel;
    }


    /**
     * Linear search returning the first attribute whose code equals attrCode; a null model or
     * attribute list gives null.
     */
    private AbstractAttrFodel getAttrFromFodel(AbstractTypeFodel fodel, String attrCode) {
        if (null != fodel) {
            List<AbstractAttrFodel> attrFodels = fodel.getAttrs();
            if (null != attrFodels) {
                for (AbstractAttrFodel attrFodel : attrFodels) {
                    if (attrCode.equals(attrFodel.getCode())) {
                        return attrFodel;
                    }
                }
            }
        }
        return null;
    }

    private void convertAttrCommon(AbstractAttrFodel attrFodel, Map<String, ?> attrDef, AbstractTypeFodel typeFodel) {
        String code = (String) attrDef.get("code");
        if (code != null) {
            // The code is stored trimmed, so " id " becomes "id".
            attrFodel.setCode(code.trim());
        }

        String type = (String) attrDef.get("type");
        String[] typeNames = PackageUtils.splitNames(type);
        // A type for which splitNames returns a package part is added to the owning type's
        // imports; one without a package part adds nothing.
        if (typeNames[0] != null) {
            typeFodel.addTypeImport(type);

        }

        String clazz = (String) attrDef.get("clazz");
        if (clazz != null) {
            String[] clazzTypeNames = PackageUtils.splitNames(clazz);
            if (clazzTypeNames[0] != null) {
                typeFodel.addTypeImport(clazz);
            }
            // With clazz the type becomes generic: type java.util.List and clazz com.a.UserDto
            // give List<UserDto>, and both are imported.
            attrFodel.setType(typeNames[1] + "<" + clazzTypeNames[1] + ">");
        } else {
            attrFodel.setType(typeNames[1]);
        }

        attrFodel.setName((String) attrDef.get("name"));
        attrFodel.setRemark((String) attrDef.get("remark"));
        // The raw definition is kept so includes and excludes can rebuild this attribute for
        // another type.
        attrFodel.setAttrDef(attrDef);
    }

    private void convertEoAttrs(List<AbstractAttrFodel> attrs, List<Map<String, ?>> listAttrDefs, AbstractTypeFodel typeFodel) {
        for (Map<String, ?> attrDef : listAttrDefs) {
            EoAttrFodel attrFodel = new EoAttrFodel();
            convertAttrCommon(attrFodel, attrDef, typeFodel);
            String column = (String) attrDef.get("column");
            // Without column, the column name defaults to the trimmed code.
            if (column == null) {
                column = attrFodel.getCode();
            }
            attrFodel.setColumn(column);
            attrFodel.setColumnType((String) attrDef.get("columnType"));
            attrs.add(attrFodel);
        }
    }

    private List<AbstractAttrFodel> convertAttrIncludes(Map<String, ?> attrDef, AbstractTypeFodel typeFodel) throws IOException {
        AbstractTypeFodel refFodel = getRefFodel(attrDef);
        // A missing referenced type drops the whole includes entry rather than failing.
        if (refFodel == null) {
            LogUtil.getLog().warn("缺少属性依赖的定义,已忽略依赖的所有关联");
            return new ArrayList<>();
        }

        List<AbstractAttrFodel> attrFodels = new ArrayList<>();

        List<Map<String, Object>>  includes = (List<Map<String, Object>>) attrDef.get("includes");
        // Missing or empty includes copies every referenced attribute by clone, keeping its class
        // and fields and setting refClazz.
        if (null == includes || 0 == includes.size()) {
            // 未列出具体属性时包含依赖类型的全部属性
            List<AbstractAttrFodel> refAttrFodels = refFodel.getAttrs();
            for (AbstractAttrFodel refAttrFodel : refAttrFodels) {
                AbstractAttrFodel attrFodel = (AbstractAttrFodel) refAttrFodel.clone();
                attrFodel.setRefClazz(refFodel.getClazz());
                typeFodel.addRef(refFodel.getClazz());
                attrFodels.add(attrFodel);
            }


            return attrFodels;
        }

        for (Map<String, Object> mapInclude : includes) {
            String code = mapInclude.get("code").toString();
            // KeyConsts.rename returns the source code and the target code; the source is looked
            // up on the referenced type and the target becomes this attribute's code.
            String[] fromAndTo = KeyConsts.rename(code);

            String fromAttrCode = fromAndTo[0];
            AbstractAttrFodel refAttrFodel = getAttrFromFodel(refFodel, fromAttrCode);
            // An unknown source attribute is logged and skipped, and the remaining includes still
            // run.
            if (refAttrFodel == null) {
                String toAttrCode = fromAndTo[1];
                LogUtil.getLog().warn("缺少源属性:" + refFodel.getClazz() + "#" + fromAttrCode + " -> "
                        + typeFodel.clazz + "#" + toAttrCode);
                continue;
            }
            DtoAttrFodel attrFodel = new DtoAttrFodel();
            // Rebuilt from the source attribute's definition, so its type and imports are added to
            // this type; code, referenced class and source attribute are then overridden.
            convertAttrCommon(attrFodel, refAttrFodel.getAttrDef(), typeFodel);
            attrFodel.setFields(mapInclude);
            attrFodel.setCode(fromAndTo[1].trim());
            attrFodel.setRefClazz(refFodel.getClazz());
            attrFodel.setRefAttr(fromAndTo[0].trim());
            typeFodel.addRef(refFodel.getClazz());
            attrFodels.add(attrFodel);
        }
        return attrFodels;

    }

    private List<AbstractAttrFodel> convertAttrExcludes(Map<String, ?> attrDef, AbstractTypeFodel typeFodel) throws IOException {
        // The excludes value must be a list of maps, and each code listed is removed from the
        // referenced type's attributes.
        List<Map<String, String>> excludes = (List<Map<String, String>>) attrDef.get("excludes");
        Set<String> setAttrExcludes = new HashSet<>();
        for (Map<String, String> mapExclude : excludes) {
            setAttrExcludes.add(mapExclude.get("code"));
        }
        AbstractTypeFodel refFodel = getRefFodel(attrDef);
        List<AbstractAttrFodel> attrFodels = new ArrayList<>();
        if (refFodel == null) {
            LogUtil.getLog().warn("缺少属性依赖的定义,已忽略依赖的所有关联");
            return attrFodels;
        }
        // Remaining attributes keep the referenced type's order and are rebuilt from their
        // definitions, which adds their imports to this type.
        for (AbstractAttrFodel refAttrFodel : refFodel.getAttrs()) {
            if (!setAttrExcludes.contains(refAttrFodel.getCode())) {
                DtoAttrFodel attrFodel = new DtoAttrFodel();
                convertAttrCommon(attrFodel, refAttrFodel.getAttrDef(), typeFodel);
                attrFodel.setRefClazz(refFodel.getClazz());
                typeFodel.addRef(refFodel.getClazz());
                attrFodels.add(attrFodel);
            }

        }
        return attrFodels;

    }
}
