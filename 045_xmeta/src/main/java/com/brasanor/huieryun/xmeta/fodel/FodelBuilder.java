/*
 * Turns parsed YAML type and API definitions into in-memory models for code generation. Type
 * buckets become EO or DTO models through one of three map entry points (convertTypeDef4ver3,
 * convertTypeDef4ver5 and convertTypeDef). Each entry point stores its results in a per-instance
 * cache keyed by full class name. When a DTO attribute includes or excludes another type's
 * attributes, that type is looked up in the cache, or converted on demand from the bucket map the
 * entry point stored. API definitions are converted by convertApiDef, which also records the type
 * map that mergeEoApi reads later, so convertApiDef must run before mergeEoApi.
 */
package com.brasanor.huieryun.xmeta.fodel;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Pair;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.xmeta.constants.StandarApiMethodEnum;
import com.brasanor.huieryun.xmeta.rase.fodel.EoApiMergeFodel;
import com.brasanor.huieryun.xmeta.rase.yaml.ApiDefBucket;
import com.brasanor.huieryun.xmeta.util.LogUtil;
import com.brasanor.huieryun.xmeta.util.NameUtil;
import com.brasanor.huieryun.xmeta.util.PackageUtils;
import com.brasanor.huieryun.xmeta.yaml.ApiDefYaml;
import com.brasanor.huieryun.xmeta.yaml.ApiMethodDefYaml;
import com.brasanor.huieryun.xmeta.yaml.KeyConsts;
import com.brasanor.huieryun.xmeta.yaml.ParamDefYaml;
import com.brasanor.huieryun.xmeta.yaml.RequestParamDefYaml;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;
import com.brasanor.huieryun.xmeta.yaml.TypeDefYaml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class FodelBuilder {

    /**
     * 字段名分隔符
     */
    private Set<Character> NAME_SPLITTERS = new HashSet<Character>();

    /**
     * Bucket map from the latest type-conversion entry point call. getRefFodel reads it to convert
     * referenced types on demand, so it must be set before any include or exclude is resolved.
     */
    private Map<String, TypeDefBucket> mapTypeDefBucket;
    /**
     * Type models passed to convertApiDef. getMethodRefEo and getEoFodelByEntityName read it, so
     * they only work after convertApiDef has run.
     */
    private Map<String, AbstractTypeFodel> mapTypeFodel;

    /**
     * Orika factory with default settings. convertTypeConvertor uses it to copy same-named
     * properties from a DTO model into a new convertor model.
     */
    private MapperFactory mapperFactory = new DefaultMapperFactory.Builder().build();

    /**
     * map<TypeClassName,TypeFodel>
     */
    private Map<String, AbstractTypeFodel> mapFodel = new HashMap<String, AbstractTypeFodel>();

    /**
     * API models keyed by class name. Like mapFodel it persists across convertApiDef calls, so an
     * API class seen before is skipped.
     */
    private Map<String, ApiFodel> mapApiFodel = new HashMap<String, ApiFodel>();

    /**
     * Every character of the literal is added, including the separating ASCII commas. The set
     * therefore holds the full-width parenthesis, the lenticular bracket, the full-width and ASCII
     * colons, the ASCII square bracket and the full-width and ASCII commas; repeated commas
     * collapse in the set.
     */
    public FodelBuilder() {
        String SPLITTERS = "（,【,：,:,[,，";
        for (char c : SPLITTERS.toCharArray()) {
            NAME_SPLITTERS.add(c);
        }
    }

    /**
     * Delegates to the static variant with the method's response parameter, giving the type string
     * of its first generic or null.
     */
    public String packRespSubClazzStr(ApiMethodFodel method) {
        return packRespSubClazzStrByParamFodel(method.readRespType());
    }

    /**
     * Reads the raw type string at generic index 0, so a response declared with generics
     * [a.b.OrderDto, X] gives "a.b.OrderDto". A null or empty generics list gives null, because
     * CollUtil.isNotEmpty treats both as empty.
     */
    public static String packRespSubClazzStrByParamFodel(ParamFodel paramFodel) {
        if (CollUtil.isNotEmpty(paramFodel.getGenerics())) {
            return paramFodel.getGenerics().get(0).getType();
        }
        return null;
    }
    /**
     * 与版本3的yaml适配
     *
     * @param mapTypeDefBucket
     * @return
     * @throws IOException
     */
    public Map<String, AbstractTypeFodel> convertTypeDef4ver3(Map<String, TypeDefBucket> mapTypeDefBucket) throws IOException {
        // The bucket map is stored before any conversion so that includes resolved during
        // conversion can find and convert the types they reference.
        this.mapTypeDefBucket = mapTypeDefBucket;
        Iterator<TypeDefBucket> it = mapTypeDefBucket.values().iterator();
        while (it.hasNext()) {
            TypeDefBucket typeDefBucket = it.next();
            TypeDefYaml typeDefYaml = typeDefBucket.getBaseDef();
            if (typeDefYaml != null) {
                String clazz = typeDefYaml.getClazz();

                // A bucket with a base definition is converted once as a whole (the base plus its
                // ext definitions), unless its class is already cached.
                if (null == mapFodel.get(clazz)) {
                    convertTypeDef(typeDefBucket, typeDefYaml);
                }
            } else {
                // Without a base definition each ext definition stands alone. The first ext of a
                // class is converted as if it were a base; convertTypeEo and convertTypeDto then
                // skip their ext loop because getBaseDef is null. A later ext whose class is
                // already cached has its attributes appended to the cached model instead.
                List<TypeDefYaml> extTypeDefYamlList = typeDefBucket.getExtDef();
                for (TypeDefYaml typeExtDef : extTypeDefYamlList) {
                    String extClazz = typeExtDef.getClazz();
                    AbstractTypeFodel extTypeFodel = mapFodel.get(extClazz);
                    if (null == extTypeFodel) {
                        convertTypeDef(typeDefBucket, typeExtDef);
                    } else {
                        // The attributes go straight into the cached model's list; unlike
                        // convertTypeDef, no de-duplication by code is applied on this path.
                        appendAttrs(typeDefBucket, extTypeFodel, typeExtDef);
                    }
                }
            }
        }
        return mapFodel;
    }

    /**
     * Like the version-3 entry point, but buckets without a base definition are skipped entirely
     * and their ext definitions are never merged here.
     */
    public Map<String, AbstractTypeFodel> convertTypeDef4ver5(Map<String, TypeDefBucket> mapTypeDefBucket) throws IOException {
        this.mapTypeDefBucket = mapTypeDefBucket;
        Iterator<TypeDefBucket> it = mapTypeDefBucket.values().iterator();
        while (it.hasNext()) {
            TypeDefBucket typeDefBucket = it.next();
            TypeDefYaml typeDefYaml = typeDefBucket.getBaseDef();
            if (typeDefYaml == null) continue; //没有base定义的类型跳过
            String clazz = typeDefYaml.getClazz();
            if (null == mapFodel.get(clazz)) {
               // Exceptions are caught per type so one bad definition does not abort the whole
               // map. The failing class is simply absent from the returned map.
               try {
                   convertTypeDef(typeDefBucket, typeDefYaml);
               }catch (Exception e){
                   LogUtil.error("code gen fail: " + clazz, e);
               }
            }
        }
        return mapFodel;
    }

    /**
     * Routes by the bucket's object type; buckets of any other object type leave the model
     * unchanged.
     */
    private void appendAttrs(TypeDefBucket typeDefBucket, AbstractTypeFodel extTypeFodel, TypeDefYaml typeExtDef) 
            throws IOException {
        switch (typeDefBucket.getObjectType()) {
            case EO:
                convertEoAttrs(extTypeFodel.getAttrs(), typeExtDef.getAttrs(), extTypeFodel);
                break;
            case DTO:
                convertDtoAttrs(extTypeFodel.getAttrs(), typeExtDef.getAttrs(), extTypeFodel);
                break;
            default:
                break;
        }
    }

    /**
     * Converts one definition (a base or a lone ext) with the older EO and DTO builders.
     * patchInherit is called with the bucket's object type before conversion, so convertTypeCommon
     * sees whatever inherit value it leaves behind.
     */
    private AbstractTypeFodel convertTypeDef(TypeDefBucket typeDefBucket, TypeDefYaml typeDefYaml) {
        typeDefYaml.patchInherit(typeDefBucket.getObjectType());
        AbstractTypeFodel typeFodel = null;
        switch (typeDefBucket.getObjectType()) {
            case EO:
                typeFodel = convertTypeEo(typeDefBucket, typeDefYaml);
                break;
            case DTO:
                typeFodel = convertTypeDto(typeDefBucket, typeDefYaml);
                break;
            default:
                break;

        }

        // A model is cached only when it has at least one attribute. A type with no attributes is
        // returned but not stored, so it is converted again the next time it is met. Duplicate
        // codes keep their first occurrence: base attributes [id, name] plus ext attributes [name,
        // age] give [id, name, age], with the base's name kept.
        if (typeFodel != null && CollectionUtils.isNotEmpty(typeFodel.getAttrs())) {
            List<AbstractAttrFodel> attrs = typeFodel.getAttrs().stream().filter(distinctByKey(AbstractAttrFodel::getCode)).collect(Collectors.toList());
            typeFodel.setAttrs(attrs);
            typeFodel.setObjectType(typeDefBucket.getObjectType());
            typeFodel.setModuleType(typeDefBucket.getModuleType());
            typeFodel.setRandomNum();
            mapFodel.put(typeFodel.getClazz(), typeFodel);
        }
        return typeFodel;
    }

    /**
     * Current entry point. validateBaseDef is called outside the try block, so a problem there
     * propagates and stops the loop. Errors during the conversion itself are logged and the loop
     * moves on.
     */
    public Map<String, AbstractTypeFodel> convertTypeDef(Map<String, TypeDefBucket> mapTypeDefBucket) throws IOException {
        this.mapTypeDefBucket = mapTypeDefBucket;
        Iterator<TypeDefBucket> it = mapTypeDefBucket.values().iterator();
        while (it.hasNext()) {
            TypeDefBucket typeDefBucket = it.next();
            TypeDefYaml typeDefYaml = typeDefBucket.validateBaseDef();
            String clazz = typeDefYaml.getClazz();
            if (null == mapFodel.get(clazz)) {
                try {
                    convertTypeDef(typeDefBucket);
                } catch (Exception e) {
                    LogUtil.error("code gen fail: " + clazz, e);
                }
            }
        }
        return mapFodel;
    }

    /**
     * Converts a bucket from its validated base definition plus all its ext definitions.
     * getRefFodel also uses this path to convert referenced types on demand, whichever entry point
     * started the run. Unlike the two-argument variant, it caches the model even when it has no
     * attributes.
     */
    public AbstractTypeFodel convertTypeDef(TypeDefBucket typeDefBucket) {
        TypeDefYaml typeDefYaml = typeDefBucket.validateBaseDef();
        typeDefYaml.patchInherit(typeDefBucket.getObjectType());
        AbstractTypeFodel typeFodel = null;
        switch (typeDefBucket.getObjectType()) {
            case EO:
                typeFodel = convertTypeEo(typeDefBucket);
                break;
            case DTO:
                typeFodel = convertTypeDto(typeDefBucket);
                break;
            default:
                break;

        }

        // Base attributes are converted before ext attributes, so when codes collide the base
        // attribute is the one kept by the code-based de-duplication.
        if (typeFodel != null) {
            List<AbstractAttrFodel> attrs = typeFodel.getAttrs().stream().filter(distinctByKey(AbstractAttrFodel::getCode)).collect(Collectors.toList());
            typeFodel.setAttrs(attrs);
            typeFodel.setObjectType(typeDefBucket.getObjectType());
            typeFodel.setModuleType(typeDefBucket.getModuleType());
            //按base定义的chainReturn4setter决定setter是否链式返回
            if (typeDefBucket.getBaseDef().isChainReturn4setter()) {
                typeFodel.setChainReturn4setter(true);
            } else {
                typeFodel.setChainReturn4setter(false);
            }
            mapFodel.put(typeFodel.getClazz(), typeFodel);
        }
        return typeFodel;
    }

    /**
     * Returns a stateful filter that passes an element only the first time its key is seen, so
     * each predicate suits a single stream. ConcurrentHashMap rejects null keys: an element whose
     * key is null makes putIfAbsent throw NullPointerException.
     */
    static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor
                .apply(t), Boolean.TRUE) == null;
    }

    /**
     * Fills the fields shared by EO and DTO models. Index 0 of the splitNames result is used as
     * the package and index 1 as the simple type name.
     */
    private void convertTypeCommon(AbstractTypeFodel typeFodel, TypeDefYaml typeDef) {
        typeFodel.setClazz(typeDef.getClazz());
        String[] names = PackageUtils.splitNames(typeFodel.getClazz());
        typeFodel.setTypePackage(names[0]);
        typeFodel.setTypeName(names[1]);
        if (typeDef.getInherit() != null) {
            typeFodel.setTypeInherit(typeDef.getInherit());
        }
        typeFodel.setRemark(typeDef.getRemark());
        typeFodel.addContainerName(typeDef.getContainerName());
        //找到可能的实体名
        int eoIndex = typeFodel.getTypeName().indexOf("Eo");
        // The entity name is the type name cut before its first "Eo", but only when "Eo" is not at
        // position 0. "OrderEo" gives "Order", while "EoOrder" (index 0) and "OrderDto" (index -1)
        // keep the whole name.
        if (eoIndex > 0) {
            typeFodel.setEntityName(typeFodel.getTypeName().substring(0, eoIndex));
        } else {
            typeFodel.setEntityName(typeFodel.getTypeName());
        }
        // The base package is everything before the last ".eo" in the full class name, so
        // "x.y.eo.OrderEo" gives "x.y". Any ".eo" text counts, including the start of a longer
        // segment. Without one, the type's own package is used, and with no package at all a
        // hard-coded default.
        int eoIndex2 = typeFodel.getClazz().lastIndexOf(".eo");
        if (eoIndex2 > 0) {
            String basePackage = typeFodel.getClazz().substring(0, eoIndex2);
            typeFodel.setBasePackage(basePackage);
        } else {
            if (StringUtils.isNotBlank(typeFodel.getTypePackage())) {
                typeFodel.setBasePackage(typeFodel.getTypePackage());
            } else {
                typeFodel.setBasePackage("com.brasanor.yundt");
            }
        }

        // Each type-level annotation string adds an annotation text to the model and, when the
        // string carries a package, an import of the annotation class.
        Set<String> annotations = typeDef.getAnnotations();
        if (annotations != null) {
            for (String annotation : annotations) {
                AnnoInfo annoInfo = new AnnoInfo(annotation);
                if (annoInfo.getClassFullName() != null) {
                    typeFodel.addTypeImport(annoInfo.getClassFullName());
                }
                typeFodel.getAnnoAttrs().add(annoInfo.getAnno());
            }
        }
    }

    /**
     * Splits one annotation as written in YAML into an optional class to import and the annotation
     * text to emit.
     */
    private static class AnnoInfo {


        /**
         * 类似包名+类名, 如: org.hibernate.annotations.GenericGenerator
         */
        private String classFullName;

        /**
         * 类似@类型, 如: @GenericGenerator(name = "system-uuid", strategy = "uuid2")
         */
        private String anno;

        public AnnoInfo(String yamlAnno) {
            int index = yamlAnno.indexOf("(");
            if (index > -1) {
                String fullName = yamlAnno.substring(0, index);
                String[] annotationSplit = PackageUtils.splitNames(fullName);
                if (annotationSplit[0] != null) {
                    classFullName = fullName;
                }

                // The substring starts at the "(" itself, so the parenthesis stays in the argument
                // text.
                String annotAttr = yamlAnno.substring(index, yamlAnno.length());
                annotAttr = annotAttr.replace("'", "\"").trim();

                annotAttr = "@" + annotationSplit[1] + annotAttr;

                anno = annotAttr;

            } else {
                // Without arguments the whole string is the name, and quotes in the simple name
                // are still replaced.
                String[] annotationSplit = PackageUtils.splitNames(yamlAnno);
                if (annotationSplit[0] != null) {
                    classFullName = yamlAnno;
                }
                anno = "@" + annotationSplit[1].replace("'", "\"");
            }
        }

        public String getClassFullName() {
            return classFullName;
        }

        public void setClassFullName(String classFullName) {
            this.classFullName = classFullName;
        }

        public String getAnno() {
            return anno;
        }

        public void setAnno(String anno) {
            this.anno = anno;
        }
    }

    /**
     * Resolves the type named by the "clazz" key, from the cache if it is already converted,
     * otherwise by converting its bucket now. That conversion may in turn resolve the referenced
     * type's own includes. A class missing from both maps is logged and null is returned, which
     * callers turn into an empty attribute list.
     */
    private AbstractTypeFodel getRefFodel(Map<String, ?> attrDef) {
        String clazz = (String) attrDef.get("clazz");
        AbstractTypeFodel refFodel = mapFodel.get(clazz);
        if (null == refFodel) {
            TypeDefBucket typeDefBucket = mapTypeDefBucket.get(clazz);
            if (typeDefBucket == null) {
                LogUtil.warn("缺少定义:" + clazz);
            } else {
                TypeDefYaml typeDefYaml = typeDefBucket.getBaseDef();
                refFodel = convertTypeDef(typeDefBucket);
            }
        }
        return refFodel;
    }

    /**
     * Older EO builder. Base attributes come first, then each ext definition's attributes, but the
     * ext loop runs only when the bucket has a base definition. When a lone ext is converted as
     * the type, only its own attributes are used. De-duplication happens afterwards in
     * convertTypeDef.
     */
    private EoFodel convertTypeEo(TypeDefBucket typeDefBucket, TypeDefYaml typeDef) {
        EoFodel eoFodel = new EoFodel();
        convertTypeCommon(eoFodel, typeDef);
        eoFodel.setTable(typeDef.getTable());
        List<AbstractAttrFodel> attrs = new ArrayList<AbstractAttrFodel>();
        convertEoAttrs(attrs, typeDef.getAttrs(), eoFodel);
        if (typeDefBucket.getBaseDef() != null) {
            for (TypeDefYaml extTypeDef : typeDefBucket.getExtDef()) {
                convertEoAttrs(attrs, extTypeDef.getAttrs(), eoFodel);
                eoFodel.addContainerName(extTypeDef.getContainerName());
            }
        }
        eoFodel.setAttrs(attrs);
        return eoFodel;
    }

    /**
     * Each attribute entry is one of three kinds. An entry with an "includes" key copies chosen
     * attributes from another type, one with an "excludes" key copies all but some, and any other
     * entry is a plain attribute. "includes" is checked first, so an entry with both keys is
     * treated as an include. A null list adds nothing.
     */
    private void convertDtoAttrs(List<AbstractAttrFodel> attrs, List<Map<String, ?>> listAttrDefs, AbstractTypeFodel typeFodel) {
        if (listAttrDefs != null) {
            for (Map<String, ?> attrDef : listAttrDefs) {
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
    }

    /**
     * Older DTO builder, mirroring the EO one and also copying the append flag.
     */
    private DtoFodel convertTypeDto(TypeDefBucket typeDefBucket, TypeDefYaml typeDef) {
        DtoFodel dtoFodel = new DtoFodel();
        convertTypeCommon(dtoFodel, typeDef);
        dtoFodel.setAppend(typeDef.isAppend());
        List<AbstractAttrFodel> attrs = new ArrayList<AbstractAttrFodel>();
        convertDtoAttrs(attrs, typeDef.getAttrs(), dtoFodel);
        if (typeDefBucket.getBaseDef() != null) {
            for (TypeDefYaml extTypeDef : typeDefBucket.getExtDef()) {
                convertDtoAttrs(attrs, extTypeDef.getAttrs(), dtoFodel);
                dtoFodel.addContainerName(extTypeDef.getContainerName());
            }
        }

        dtoFodel.setAttrs(attrs);
        //默认为是
        if (typeDef.isSkipAttrAutoAppend() == null || typeDef.isSkipAttrAutoAppend() == true) {
            // Reached for null as well as true, so only an explicit false in the YAML turns
            // automatic attribute appending off.
            dtoFodel.setSkipAttrAutoAppend(true);
        } else {
            //false
            dtoFodel.setSkipAttrAutoAppend(false);
        }

        return dtoFodel;
    }

    /**
     * Current DTO builder. Attributes are gathered from the validated base and then from each ext
     * definition in order; imports listed by the ext definitions and by the base are added to the
     * model. Includes inside ext definitions resolve against this same model, so their imports and
     * refs land on this DTO.
     */
    public DtoFodel convertTypeDto(TypeDefBucket typeDefBucket) {
        TypeDefYaml typeDef = typeDefBucket.validateBaseDef();
        DtoFodel dtoFodel = new DtoFodel();
        convertTypeCommon(dtoFodel, typeDef);
        List<AbstractAttrFodel> attrs = new ArrayList<AbstractAttrFodel>();
        convertDtoAttrs(attrs, typeDef.getAttrs(), dtoFodel);
        if (typeDefBucket.getExtDef() != null) {
            for (TypeDefYaml extTypeDef : typeDefBucket.getExtDef()) {
                //ext属性类型引用ext所在的yaml类型
                convertDtoAttrs(attrs, extTypeDef.getAttrs(), dtoFodel);
                dtoFodel.addContainerName(extTypeDef.getContainerName());

                //合并ext的导入包信息
                LogUtil.info(JSON.toJSONString(extTypeDef.getImports()));
                if (CollectionUtils.isNotEmpty(extTypeDef.getImports())) {
                    dtoFodel.addAllTypeImport(extTypeDef.getImports());
                }
            }
        }

        //补充base文件下的import
        if (CollectionUtils.isNotEmpty(typeDef.getImports())) {
            dtoFodel.addAllTypeImport(typeDef.getImports());
        }

        dtoFodel.setAttrs(attrs);
        //默认为是
        if (typeDefBucket.getBaseDef().isSkipAttrAutoAppend() == null || typeDefBucket.getBaseDef().isSkipAttrAutoAppend() == true) {
            // As in the older builder, null or true gives true and only an explicit false disables
            // it. The flag is read through the bucket's getBaseDef.
            dtoFodel.setSkipAttrAutoAppend(true);
        } else {
            //false
            dtoFodel.setSkipAttrAutoAppend(false);
        }

        return dtoFodel;
    }

    /**
     * Current EO builder. It works like the DTO one, and also sets the table and copies the
     * definition's bizFeatures into a fresh model object by matching property names. Ext
     * definitions add attributes, container names and imports; base imports are added last.
     */
    public EoFodel convertTypeEo(TypeDefBucket typeDefBucket) {
        TypeDefYaml typeDef = typeDefBucket.validateBaseDef();

        EoFodel eoFodel = new EoFodel();
        convertTypeCommon(eoFodel, typeDef);
        eoFodel.setTable(typeDef.getTable());
        EoBizFeaturesFodel bizFeatures = new EoBizFeaturesFodel();
        BeanUtil.copyProperties(typeDef.getBizFeatures(), bizFeatures);
        eoFodel.setBizFeatures(bizFeatures);
        List<AbstractAttrFodel> attrs = new ArrayList<AbstractAttrFodel>();
        convertEoAttrs(attrs, typeDef.getAttrs(), eoFodel);
        if (typeDefBucket.getExtDef() != null) {
            for (TypeDefYaml extTypeDef : typeDefBucket.getExtDef()) {
                convertEoAttrs(attrs, extTypeDef.getAttrs(), eoFodel);
                eoFodel.addContainerName(extTypeDef.getContainerName());
                //合并ext的导入包信息
                if (CollectionUtils.isNotEmpty(extTypeDef.getImports())) {
                    eoFodel.addAllTypeImport(extTypeDef.getImports());
                }
            }
        }
        //补充base文件下的import
        if (CollectionUtils.isNotEmpty(typeDef.getImports())) {
            eoFodel.addAllTypeImport(typeDef.getImports());
        }
        eoFodel.setAttrs(attrs);
        return eoFodel;
    }

    /**
     * dto -> convertor(以dto第一个属性引用的EO作为映射)
     *
     * @param dtoFodel
     * @return
     */
    public ConvertorFodel convertTypeConvertor(DtoFodel dtoFodel) {
        // Orika copies all same-named properties of the DTO model, its attributes included, before
        // the fields below are overwritten for the convertor.
        ConvertorFodel typeFodel = mapperFactory.getMapperFacade().map(dtoFodel, ConvertorFodel.class);
        typeFodel.setDtoTypeName(dtoFodel.getClazzName());
        typeFodel.setDtoFullTypeName(dtoFodel.getClazz());
        // The EO is taken from whatever refClazz the first attribute holds; in this class only
        // attributes built from includes or excludes get refClazz set. A DTO with no attributes
        // gives null.
        if (typeFodel.getAttrs() != null && typeFodel.getAttrs().size() >= 1) {
            AbstractAttrFodel attrFodel = typeFodel.getAttrs().get(0);
            LogUtil.info("以第一个属性的Eo:" + attrFodel.getRefClazz() + "作为映射, dto:" + dtoFodel.getClazz());
            typeFodel.setEoTypeName(PackageUtils.toSimpleName(attrFodel.getRefClazz()));
            typeFodel.setEoFullTypeName(attrFodel.getRefClazz());

            // Only a ".dto." segment with dots on both sides is replaced: "x.dto.order" becomes
            // "x.convertor.order", while a package ending in ".dto" stays as it is. "Convertor" is
            // appended to the type name, so "OrderDto" becomes "OrderDtoConvertor". rebuildClazz
            // is called after both are set.
            typeFodel.setTypePackage(dtoFodel.getTypePackage().replace(".dto.", ".convertor."));
            typeFodel.setTypeName(dtoFodel.getTypeName() + "Convertor");
            typeFodel.rebuildClazz();
            typeFodel.setModuleType(ModuleType.BIZ);
            typeFodel.setObjectType(ObjectType.CONVERTOR);
            // Inheritance copied over from the DTO is cleared for the convertor.
            typeFodel.setTypeInherit(null);
            return typeFodel;
        } else {
            return null;
        }

    }

    /**
     * Linear search by exact, case-sensitive code. It returns null for a null model, a null
     * attribute list or no match; attrCode must not be null.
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

    /**
     * Builds one attribute from a YAML map and registers on typeFodel every import it needs: the
     * type, the generic classes and the annotation classes. Callers add the attribute even when
     * this method returns early.
     */
    private void convertAttrCommon(AbstractAttrFodel attrFodel, Map<String, ?> attrDef, AbstractTypeFodel typeFodel) {
        // The code is trimmed; without a "code" key the attribute's code stays unset.
        String code = (String) attrDef.get("code");
        if (code != null) {
            attrFodel.setCode(code.trim());
        }
        String type = (String) attrDef.get("type");

        // A blank type stops here after logging. The attribute is left with only its code: name,
        // remark, annotations and the stored attrDef are not filled.
        if (StrUtil.isBlank(type)) {
            LogUtil.error("{}的{}属性的type为空, 需要检查!!", typeFodel.getClazz(), attrFodel.getCode());
            return;
        }

        // A type with a package part, such as "java.math.BigDecimal", is imported and then
        // referred to by its simple name.
        String[] typeNames = PackageUtils.splitNames(type);
        if (typeNames[0] != null) {
            typeFodel.addTypeImport(type);
        }


        // "clazz" holds the generic argument classes, separated by commas. Each class is imported
        // when it has a package and is used by its simple name. Type "List" with clazz "a.B" gives
        // "List<B>", and type "Map" with clazz "a.K,b.V" gives "Map<K, V>".
        String clazz = (String) attrDef.get("clazz");
        if (StringUtils.isNotBlank(clazz)) {
            String[] genericsClasses;
            if (clazz.contains(",")) {
                // 若包含多个，取决于具体的规则
                genericsClasses = clazz.split(",");

            } else {
                genericsClasses = new String[1];
                genericsClasses[0] = clazz;
            }

            List<String> classNames = new ArrayList<String>();

            for (String genericsClass : genericsClasses) {
                String[] clazzTypeNames = PackageUtils.splitNames(genericsClass);
                if (clazzTypeNames[0] != null) {
                    typeFodel.addTypeImport(genericsClass);
                }
                classNames.add(clazzTypeNames[1]);
            }

            // Type "Array" is special-cased: only the first class is used and brackets are
            // appended, so clazz "a.B" gives "B[]" rather than "Array<B>".
            if ("Array".equals(type)) {
                // 补偿[]位置
                attrFodel.setType(classNames.get(0) + "[]");
            } else {
                attrFodel.setType(typeNames[1] + "<" + StringUtils.join(classNames, ", ") + ">");
            }

        } else {
            attrFodel.setType(typeNames[1]);
        }

        String remark = (String) attrDef.get("remark");
        //拆分名称如: （车辆型号：飞虎汉腾/奥迪A6/宝马7）, 拆分为  车辆型号 和 飞虎汉腾/奥迪A6/宝马7
        Object attrNameObj = attrDef.get("name");
        // A name given as a YAML list is joined with commas before splitting, and the ASCII comma
        // is itself one of NAME_SPLITTERS. The existing remark value is passed along; the pair's
        // key becomes the name and its value the remark.
        if (attrNameObj != null) {
            String name;
            if (attrNameObj instanceof List) {
                name = StringUtils.join((List<String>) attrNameObj, ",");
            } else {
                name = (String) attrDef.get("name");
            }

            Pair<String, String> pair = NameUtil.tranLongName2remark(name, remark, NAME_SPLITTERS);
            attrFodel.setName(pair.getKey());
            attrFodel.setRemark(pair.getValue());
        }

        // Annotations may be a YAML list or a single string with entries separated by "&". Blank
        // entries are skipped in both forms, and each entry's annotation class is imported when it
        // has a package. Any other value type fails the String cast.
        Object annoValue = attrDef.get("annotations");
        Set<String> annotationSet = new HashSet<>();
        if (annoValue instanceof Collection) {
            Collection<String> annotations = (Collection<String>) annoValue;
            annotationSet = annotations.stream().map(str -> {
                if (StringUtils.isBlank(str)) return null;
                AnnoInfo annoInfo = new AnnoInfo(str);
                if (annoInfo.getClassFullName() != null) {
                    typeFodel.addTypeImport(annoInfo.getClassFullName());
                }
                return annoInfo.getAnno();

            }).filter(Objects::nonNull).collect(Collectors.toSet());
        } else {
            String annotations = (String) annoValue;
            if (annotations != null) {
                String[] annotationArray = annotations.split("&");
                for (String annotation : annotationArray) {
                    if (StringUtils.isBlank(annotation)) continue;
                    AnnoInfo annoInfo = new AnnoInfo(annotation);
                    if (annoInfo.getClassFullName() != null) {
                        typeFodel.addTypeImport(annoInfo.getClassFullName());
                    }
                    annotationSet.add(annoInfo.getAnno());
                }
            }


        }

        // Annotations are set only when at least one survives, so an attribute without any keeps
        // its existing value.
        if (CollectionUtils.isNotEmpty(annotationSet)) {
            attrFodel.setAnnotations(annotationSet);
        }

        // "descr" is a fallback, used only when the name split produced no remark.
        if (StringUtils.isBlank(attrFodel.getRemark())) {
            attrFodel.setRemark((String) attrDef.get("descr"));
        }
        // defVal is cast to String, so a YAML number or boolean in that key fails the cast.
        if (attrDef.get("defVal") != null) {
            attrFodel.setDefVal((String) attrDef.get("defVal"));
        }
        // The raw map is kept so that includes and excludes in other types can later rebuild this
        // attribute through convertAttrCommon.
        attrFodel.setAttrDef(attrDef);
    }

    /**
     * EO attributes add column mapping on top of the common fields. Each entry becomes exactly one
     * attribute, with no include or exclude handling.
     */
    private void convertEoAttrs(List<AbstractAttrFodel> attrs, List<Map<String, ?>> listAttrDefs, AbstractTypeFodel typeFodel) {
        if (listAttrDefs != null) {
            for (Map<String, ?> attrDef : listAttrDefs) {
                EoAttrFodel attrFodel = new EoAttrFodel();
                convertAttrCommon(attrFodel, attrDef, typeFodel);

                // A blank column falls back to the attribute code, so code "userName" with no
                // column gives column "userName".
                String column = (String) attrDef.get("column");
                if (StringUtils.isBlank(column)) {
                    column = attrFodel.getCode();
                }
                attrFodel.setColumn(column);
                attrFodel.setColumnType((String) attrDef.get("columnType"));

                // When present, bizFeatures must be a map; its entries fill a fresh features
                // object by property name.
                if (attrDef.containsKey("bizFeatures")) {
                    EoAttrBizFeaturesFodel bizFeatures = new EoAttrBizFeaturesFodel();
                    BeanUtil.fillBeanWithMap((Map<?, ?>) attrDef.get("bizFeatures"), bizFeatures, false);
                    attrFodel.setBizFeatures(bizFeatures);
                }

                attrs.add(attrFodel);
            }
        }
    }

    /**
     * Copies attributes from the type named by "clazz". A missing or empty "includes" list, or an
     * entry with code "*", copies every attribute. Otherwise each entry names one attribute,
     * optionally renamed through KeyConsts.rename, whose index 0 is the source code and index 1
     * the target code.
     */
    private List<AbstractAttrFodel> convertAttrIncludes(Map<String, ?> attrDef, AbstractTypeFodel typeFodel) {
        AbstractTypeFodel refFodel = getRefFodel(attrDef);
        if (refFodel == null) {
            //缺少定义,忽略位置的引用
            LogUtil.warn("缺少属性依赖的定义,已忽略依赖的所有关联");
            return new ArrayList<>();
        }

        List<AbstractAttrFodel> attrFodels = new ArrayList<AbstractAttrFodel>();
        List<Map<String, Object>> includes = (List<Map<String, Object>>) attrDef.get("includes");
        if (includes == null || includes.size() == 0) {
            cloneAllAttr(typeFodel, refFodel, attrFodels);
        } else {
            for (Map<String, Object> mapInclude : includes) {
                // Every include entry needs a "code" key; without one, toString is called on null
                // and throws NullPointerException.
                String code = mapInclude.get("code").toString();
                // "*" copies everything and ends the loop. Attributes listed before it stay in
                // front of the full copy, so later de-duplication keeps those, and entries after
                // it are ignored.
                if ("*".equals(code)) {
                    // 克隆所有属性,忽略注解
                    cloneAllAttr(typeFodel, refFodel, attrFodels);
                    break;
                }

                String[] fromAndTo = KeyConsts.rename(code);
                String fromAttrCode = fromAndTo[0];
                AbstractAttrFodel refAttrFodel = getAttrFromFodel(refFodel, fromAttrCode);
                // A source attribute missing from the referenced type is logged with its source
                // and target, then skipped.
                if (refAttrFodel == null) {
                    String toAttrCode = fromAndTo[1];
                    LogUtil.warn("缺少源属性:" + refFodel.getClazz() + "#" + fromAttrCode + " -> " + typeFodel.getClazz() + "#" + toAttrCode);
                    continue;
                }

                // The attribute is rebuilt from the source's stored YAML map rather than cloned.
                // Its imports are therefore registered on this type and its annotations are kept,
                // unlike cloneAllAttr. The code, source class and source attribute are then
                // overwritten with the include's values.
                DtoAttrFodel attrFodel = new DtoAttrFodel();
                convertAttrCommon(attrFodel, refAttrFodel.getAttrDef(), typeFodel);
                attrFodel.setFields(mapInclude);
                attrFodel.setCode(fromAndTo[1].trim());
                attrFodel.setRefClazz(refFodel.getClazz());
                attrFodel.setRefAttr(fromAndTo[0].trim());
                typeFodel.addRef(refFodel.getClazz());
                attrFodels.add(attrFodel);

            }
        }
        return attrFodels;
    }

    /**
     * 默认克隆所有属性,忽略自定义注解
     *
     * @param typeFodel
     * @param refFodel
     * @param attrFodels
     */
    private void cloneAllAttr(AbstractTypeFodel typeFodel, AbstractTypeFodel refFodel, List<AbstractAttrFodel> attrFodels) {
        // Clones keep each source attribute's converted fields but drop its annotations. No
        // imports are registered on typeFodel for them, so the source's types must be importable
        // some other way.
        List<AbstractAttrFodel> refAttrFodels = refFodel.getAttrs();

        for (AbstractAttrFodel refAttrFodel : refAttrFodels) {
            AbstractAttrFodel attrFodel = (AbstractAttrFodel) refAttrFodel.clone();

            //克隆的属性不保留注解
            attrFodel.setAnnotations(null);

            attrFodel.setRefClazz(refFodel.getClazz());
            typeFodel.addRef(refFodel.getClazz());
            attrFodels.add(attrFodel);
        }
    }

    /**
     * Copies every attribute of the referenced type except those whose codes are listed. An
     * unresolved type gives an empty list, while a resolved type with a missing or empty excludes
     * list throws.
     */
    private List<AbstractAttrFodel> convertAttrExcludes(Map<String, ?> attrDef, AbstractTypeFodel typeFodel) {
        List<Map<String, String>> excludes = (List<Map<String, String>>) attrDef.get("excludes");

        AbstractTypeFodel refFodel = getRefFodel(attrDef);
        if (refFodel == null) {
            //缺少定义,忽略位置的引用
            LogUtil.warn("缺少属性依赖的定义,已忽略依赖的所有关联");
            return new ArrayList<>();
        }
        if (excludes == null || excludes.size() == 0) {
            throw new RuntimeException("excludes值不能为空：" + refFodel.getClazz());
        }

        Set<String> setAttrExcludes = new HashSet<String>();

        // Only the "code" value of each entry is read; excludes support no renaming.
        for (Map<String, String> mapExclude : excludes) {
            setAttrExcludes.add(mapExclude.get("code"));
        }

        List<AbstractAttrFodel> attrFodels = new ArrayList<AbstractAttrFodel>();

        if (refFodel != null) {
            // Kept attributes are rebuilt from their stored YAML maps in the source's order, so
            // their imports and annotations come along as with includes.
            for (AbstractAttrFodel refAttrFodel : refFodel.getAttrs()) {
                if (!setAttrExcludes.contains(refAttrFodel.getCode())) {
                    DtoAttrFodel attrFodel = new DtoAttrFodel();
                    convertAttrCommon(attrFodel, refAttrFodel.getAttrDef(), typeFodel);
                    attrFodel.setRefClazz(refFodel.getClazz());
                    typeFodel.addRef(refFodel.getClazz());
                    attrFodels.add(attrFodel);
                }
            }
        }

        return attrFodels;
    }

    /**
     * Converts every API definition in every bucket, skipping classes this builder has already
     * converted. The type map is stored for mergeEoApi's later lookups, and projectName is copied
     * onto each API model.
     */
    public Map<String, ApiFodel> convertApiDef(Map<String, ApiDefBucket> mapApiDefBucket, Map<String, AbstractTypeFodel> mapTypeFodel, String projectName) throws IOException {
        this.mapTypeFodel = mapTypeFodel;
        for (ApiDefBucket apiDefBucket : mapApiDefBucket.values()) {
            List<ApiDefYaml> apiDefYamlList = apiDefBucket.getApis();
            if (apiDefYamlList != null) {
                for (ApiDefYaml apiDefYaml : apiDefYamlList) {
                    String clazz = apiDefYaml.getClazz();
                    if (null == mapApiFodel.get(clazz)) {
                        ApiFodel apiFodel = convertTypeApi(apiDefYaml, projectName);
                        mapApiFodel.put(apiFodel.getClazz(), apiFodel);
                    }
                }
            }
        }
        return mapApiFodel;
    }

    /**
     * Derives the entity name and base package from the API class name. "QueryApi" is tried before
     * "Api", and the first character is dropped: "IOrderQueryApi" and "IOrderApi" both give
     * "Order". Without either suffix, or with the suffix at index 0, the entity name is left
     * unset.
     */
    private void sefTranApiFolderPros(ApiFodel apiFodel) {

        int apiSuffixIndex = apiFodel.getApiName().indexOf("QueryApi");
        if (apiSuffixIndex > 0) {
            String entityName = apiFodel.getApiName().substring(1, apiSuffixIndex);
            apiFodel.setEntityName(entityName);
        } else {
            apiSuffixIndex = apiFodel.getApiName().indexOf("Api");
            if (apiSuffixIndex > 0) {
                String entityName = apiFodel.getApiName().substring(1, apiSuffixIndex);
                apiFodel.setEntityName(entityName);
            }
        }

        // The base package is the text before the last ".api", so "x.y.api.IOrderApi" gives "x.y".
        // Otherwise the API's own package is used, and without one a hard-coded default, the same
        // rule that types follow.
        int apiIndex = apiFodel.getClazz().lastIndexOf(".api");
        if (apiIndex > 0) {
            String basePackage = apiFodel.getClazz().substring(0, apiIndex);
            apiFodel.setBasePackage(basePackage);
        } else {
            if (StringUtils.isNotBlank(apiFodel.getApiPackage())) {
                apiFodel.setBasePackage(apiFodel.getApiPackage());
            } else {
                apiFodel.setBasePackage("com.brasanor.yundt");
            }
        }
    }

    /**
     * Builds the API model. When the definition has no methods, the method list is left untouched.
     */
    private ApiFodel convertTypeApi(ApiDefYaml apiDefYaml, String projectName) {
        ApiFodel apiFodel = new ApiFodel();
        apiFodel.setProjectName(projectName);
        apiFodel.setClazz(apiDefYaml.getClazz());
        String[] names = PackageUtils.splitNames(apiFodel.getClazz());
        apiFodel.setApiPackage(names[0]);
        apiFodel.setApiName(names[1]);
        //由api类名推导实体名和基础包名
        sefTranApiFolderPros(apiFodel);
        apiFodel.setPath(apiDefYaml.getPath());
        apiFodel.setGroupName(apiDefYaml.getGroupName());
        apiFodel.setAppend(apiDefYaml.isAppend());
        List<ApiMethodDefYaml> apiMethodDefYamlList = apiDefYaml.getMethods();
        if (apiMethodDefYamlList != null) {
            convertApiMethods(apiMethodDefYamlList, apiFodel);
        }

        return apiFodel;
    }

    /**
     * Each method definition must have a response type, because convertParam reads its type
     * directly. Request parameters are converted only when the YAML lists some.
     */
    private void convertApiMethods(List<ApiMethodDefYaml> apiMethodDefYamlList, ApiFodel apiFodel) {
        List<ApiMethodFodel> methodsList = new ArrayList<ApiMethodFodel>();
        for (ApiMethodDefYaml apiMethodDefYaml : apiMethodDefYamlList) {
            ApiMethodFodel apiMethodFodel = new ApiMethodFodel();
            apiMethodFodel.setCode(apiMethodDefYaml.getCode());
            apiMethodFodel.setName(apiMethodDefYaml.getName());
            apiMethodFodel.setDescr(apiMethodDefYaml.getDescr());
            apiMethodFodel.setPath(apiMethodDefYaml.getPath());
            apiMethodFodel.setHttpMethod(apiMethodDefYaml.getHttpMethod());
            apiMethodFodel.setDeprecate(apiMethodDefYaml.getDeprecate());

            List<ParamDefYaml> generics = apiMethodDefYaml.getGenerics();
            apiMethodFodel.setRespType(convertParam(apiMethodDefYaml.getRespType(), generics, apiFodel));
            apiMethodFodel.setRespDescr(apiMethodDefYaml.getRespDescr());
            // The method's generics become the same list object as its response parameter's
            // generics.
            apiMethodFodel.setGenerics(apiMethodFodel.readRespType().getGenerics());

            List<RequestParamDefYaml> requestParamDefYamlList = apiMethodDefYaml.getRequestParams();
            if (requestParamDefYamlList != null) {
                convertMethodRequestParam(requestParamDefYamlList, apiMethodFodel, apiFodel);
            }
            methodsList.add(apiMethodFodel);
        }
        apiFodel.setMethods(methodsList);
    }

    /**
     * Builds a parameter model and imports its type and each generic into apiFodel. The generics
     * come from the separate list argument, not from respType, and a null list gives an empty one.
     */
    public static ParamFodel convertParam(ParamDefYaml respType, List<ParamDefYaml> generics, ApiFodel apiFodel) {
        ParamFodel fodel = new ParamFodel();
        fodel.setType(respType.getType());
        String[] names = PackageUtils.splitNames(fodel.getType());
        fodel.setTypePackage(names[0]);
        fodel.setTypeName(names[1]);
        apiFodel.addTypeImport(respType.getType());
        fodel.setGenerics(convertGenerics(generics, apiFodel));
        return fodel;
    }

    /**
     * Each generic type is imported and split into package and simple name; the result keeps the
     * input order.
     */
    private static List<ParamFodel> convertGenerics(List<ParamDefYaml> generics, ApiFodel apiFodel) {
        List<ParamFodel> genericsFodelList = new ArrayList<ParamFodel>();
        if (generics != null) {
            generics.stream().forEach(
                    generic -> {
                        apiFodel.addTypeImport(generic.getType());
                        ParamFodel genericFodel = new ParamFodel();
                        genericFodel.setType(generic.getType());
                        String[] genericNames = PackageUtils.splitNames(generic.getType());
                        genericFodel.setTypePackage(genericNames[0]);
                        genericFodel.setTypeName(genericNames[1]);
                        genericsFodelList.add(genericFodel);
                    }
            );
        }
        return genericsFodelList;
    }

    /**
     * Fills an existing parameter model from its own YAML, taking the generics from respType
     * itself. Unlike convertParam, only the generic types are imported, not the main type.
     */
    private static void fillParamFodelByYaml(ParamDefYaml respType, ParamFodel fodel, ApiFodel apiFodel) {
        fodel.setType(respType.getType());
        String[] names = PackageUtils.splitNames(fodel.getType());
        fodel.setTypePackage(names[0]);
        fodel.setTypeName(names[1]);
        fodel.setGenerics(convertGenerics(respType.getGenerics(), apiFodel));
    }

    /**
     * 根据标准方法的入参或出参DTO找到其关联的EO
     *
     * @param apiMethodFodel
     * @return
     */
    @Deprecated
    private AbstractTypeFodel getMethodRefEo(ApiMethodFodel apiMethodFodel) {

        // The standard method code decides where the DTO is found. ADD, MODIFY, QUERYBYPAGE and
        // SAVE use the first request parameter's type; BATCHADD, BATCHMODIFY and BATCHSAVE use
        // that parameter's first generic. QUERYBYID uses the response type, and QUERYBYIDS and
        // PAGEQUERYBYIDS the first response generic. Any other code returns null.
        AbstractTypeFodel eoRefFodel = null;
        AbstractTypeFodel dtoFodel = null;

        if (StandarApiMethodEnum.ADD.getCode().equals(apiMethodFodel.getCode())) {
            List<RequestParamFodel> requestParamFodel = apiMethodFodel.getRequestParams();

            String requestParamDto = requestParamFodel.get(0).getType();
            dtoFodel = mapTypeFodel.get(requestParamDto);
            if (dtoFodel == null) {
                throw new RuntimeException("入参DTO没有定义：" + requestParamDto);
            }
        } else if (StandarApiMethodEnum.MODIFY.getCode().equals(apiMethodFodel.getCode())) {
            List<RequestParamFodel> requestParamFodel = apiMethodFodel.getRequestParams();

            String requestParamDto = requestParamFodel.get(0).getType();
            dtoFodel = mapTypeFodel.get(requestParamDto);
            if (dtoFodel == null) {
                throw new RuntimeException("入参DTO没有定义：" + requestParamDto);
            }
        } else if (StandarApiMethodEnum.QUERYBYPAGE.getCode().equals(apiMethodFodel.getCode())) {
            List<RequestParamFodel> requestParamFodel = apiMethodFodel.getRequestParams();

            String requestParamDto = requestParamFodel.get(0).getType();
            dtoFodel = mapTypeFodel.get(requestParamDto);
            if (dtoFodel == null) {
                throw new RuntimeException("入参DTO没有定义：" + requestParamDto);
            }
        } else if (StandarApiMethodEnum.SAVE.getCode().equals(apiMethodFodel.getCode())) {
            List<RequestParamFodel> requestParamFodel = apiMethodFodel.getRequestParams();

            String requestParamDto = requestParamFodel.get(0).getType();
            dtoFodel = mapTypeFodel.get(requestParamDto);
            if (dtoFodel == null) {
                throw new RuntimeException("入参DTO没有定义：" + requestParamDto);
            }
        } else if (StandarApiMethodEnum.BATCHADD.getCode().equals(apiMethodFodel.getCode())) {
            List<RequestParamFodel> requestParamFodel = apiMethodFodel.getRequestParams();

            String requestParamDto = requestParamFodel.get(0).getGenerics().get(0).getType();
            dtoFodel = mapTypeFodel.get(requestParamDto);
            if (dtoFodel == null) {
                throw new RuntimeException("入参DTO没有定义：" + requestParamDto);
            }
        } else if (StandarApiMethodEnum.BATCHMODIFY.getCode().equals(apiMethodFodel.getCode())) {
            List<RequestParamFodel> requestParamFodel = apiMethodFodel.getRequestParams();

            String requestParamDto = requestParamFodel.get(0).getGenerics().get(0).getType();
            dtoFodel = mapTypeFodel.get(requestParamDto);
            if (dtoFodel == null) {
                throw new RuntimeException("入参DTO没有定义：" + requestParamDto);
            }
        } else if (StandarApiMethodEnum.BATCHSAVE.getCode().equals(apiMethodFodel.getCode())) {
            List<RequestParamFodel> requestParamFodel = apiMethodFodel.getRequestParams();

            String requestParamDto = requestParamFodel.get(0).getGenerics().get(0).getType();
            dtoFodel = mapTypeFodel.get(requestParamDto);
            if (dtoFodel == null) {
                throw new RuntimeException("入参DTO没有定义：" + requestParamDto);
            }
        } else if (StandarApiMethodEnum.QUERYBYID.getCode().equals(apiMethodFodel.getCode())) {
            String respTypeDto = apiMethodFodel.getRespType();
            dtoFodel = mapTypeFodel.get(respTypeDto);
            if (dtoFodel == null) {
                throw new RuntimeException("出参DTO没有定义：" + respTypeDto);
            }
        } else if (StandarApiMethodEnum.QUERYBYIDS.getCode().equals(apiMethodFodel.getCode())) {
            String respTypeDto = apiMethodFodel.getGenerics().get(0).getType();
            dtoFodel = mapTypeFodel.get(respTypeDto);
            if (dtoFodel == null) {
                throw new RuntimeException("出参DTO没有定义：" + respTypeDto);
            }
        } else if (StandarApiMethodEnum.PAGEQUERYBYIDS.getCode().equals(apiMethodFodel.getCode())) {
            String respTypeDto = apiMethodFodel.getGenerics().get(0).getType();
            dtoFodel = mapTypeFodel.get(respTypeDto);
            if (dtoFodel == null) {
                throw new RuntimeException("出参DTO没有定义：" + respTypeDto);
            }

        }

        // The EO is the first entry of the DTO's referenced-class set, in the set's iteration
        // order. A missing DTO, a null reference set or an undefined EO each throw, and an empty
        // set makes get(0) throw too.
        if (dtoFodel != null) {
            Set<String> refClazzSet = dtoFodel.getRefClazz();
            if (refClazzSet == null) {
                throw new RuntimeException("参数DTO没有关联EO：" + dtoFodel.getClazz());
            }
            List<String> refClazzList = new ArrayList<String>(refClazzSet);

            String eoRef = refClazzList.get(0);
            eoRefFodel = mapTypeFodel.get(eoRef);
            if (eoRefFodel == null) {
                throw new RuntimeException("参数DTO关联的EO没有定义：" + eoRef);
            }
        }

        return eoRefFodel;

    }

    /**
     * Each request parameter and each of its generics is imported into the API model. Generics
     * stay unset when the YAML has none, unlike convertGenerics, which yields an empty list.
     */
    private void convertMethodRequestParam(List<RequestParamDefYaml> requestParamDefYamlList, ApiMethodFodel apiMethodFodel, ApiFodel apiFodel) {
        List<RequestParamFodel> requestParamsList = new ArrayList<RequestParamFodel>();
        for (RequestParamDefYaml requestParamDefYaml : requestParamDefYamlList) {

            RequestParamFodel requestParamFodel = new RequestParamFodel();
            requestParamFodel.setName(requestParamDefYaml.getName());
            requestParamFodel.setParamType(requestParamDefYaml.getParamType());
            requestParamFodel.setType(requestParamDefYaml.getType());
            String[] rqType = PackageUtils.splitNames(requestParamDefYaml.getType());
            requestParamFodel.setTypePackage(rqType[0]);
            requestParamFodel.setTypeName(rqType[1]);
            apiFodel.addTypeImport(requestParamDefYaml.getType());
            List<ParamDefYaml> rpGenerics = requestParamDefYaml.getGenerics();
            if (rpGenerics != null) {
                List<ParamFodel> genericsTypeFodelList = new ArrayList<ParamFodel>();
                for (ParamDefYaml rpGeneric : rpGenerics) {
                    ParamFodel genericsTypeFodel = new ParamFodel();
                    genericsTypeFodel.setType(rpGeneric.getType());
                    String[] rpGenericsType = PackageUtils.splitNames(genericsTypeFodel.getType());
                    genericsTypeFodel.setTypePackage(rpGenericsType[0]);
                    genericsTypeFodel.setTypeName(rpGenericsType[1]);
                    apiFodel.addTypeImport(genericsTypeFodel.getType());
                    genericsTypeFodelList.add(genericsTypeFodel);
                }
                requestParamFodel.setGenerics(genericsTypeFodelList);
            }
            requestParamFodel.setRequired(requestParamDefYaml.isRequired());
            requestParamFodel.setDefaultValue(requestParamDefYaml.getDefaultValue());
            requestParamFodel.setSn(requestParamDefYaml.getSn());
            requestParamFodel.setDescr(requestParamDefYaml.getDescr());
            requestParamsList.add(requestParamFodel);
        }
        apiMethodFodel.setRequestParams(requestParamsList);
    }

    /**
     * 按实体名合并Eo与Api
     *
     * @param mapApiFodel
     * @return
     */
    public Map<String, EoApiMergeFodel> mergeEoApi(Map<String, ApiFodel> mapApiFodel) {
        // Pairs each API with the type model whose entity name matches and groups the APIs under
        // that model's class. APIs with no match are left out of the result. mapTypeFodel comes
        // from convertApiDef.
        Map<String, EoApiMergeFodel> eoApiMergeFodelMap = new HashMap<String, EoApiMergeFodel>();
        Iterator<ApiFodel> apiFodelIt = mapApiFodel.values().iterator();
        while (apiFodelIt.hasNext()) {
            ApiFodel apiFodel = apiFodelIt.next();
            String entityName = apiFodel.getEntityName();
            AbstractTypeFodel eoRefFodel = getEoFodelByEntityName(entityName);
            if (eoRefFodel != null) {
                setEoApiMergeFodel(eoRefFodel, apiFodel, eoApiMergeFodelMap);
            }
        }
        return eoApiMergeFodelMap;
    }

    /**
     * Linear scan that returns the first model, in mapTypeFodel's iteration order, whose entity
     * name equals the given one. The match need not be an EO, since convertTypeCommon also gives
     * DTOs entity names. entityName must be non-null: an API whose entity name was never set
     * throws NullPointerException here.
     */
    private AbstractTypeFodel getEoFodelByEntityName(String entityName) {
        Iterator<AbstractTypeFodel> it = mapTypeFodel.values().iterator();
        AbstractTypeFodel eoFodel = null;
        while (it.hasNext()) {
            AbstractTypeFodel typeFodel = it.next();
            if (entityName.equals(typeFodel.getEntityName())) {
                eoFodel = typeFodel;
                break;
            }
        }
        return eoFodel;
    }

    /**
     * The first API for an EO class creates its merge entry and fixes its base package; later APIs
     * only add themselves and their imports.
     */
    private void setEoApiMergeFodel(AbstractTypeFodel eoRefFodel, ApiFodel apiFodel, Map<String, EoApiMergeFodel> eoApiMergeFodelMap) {
        EoApiMergeFodel eoApiMergeFodel = eoApiMergeFodelMap.get(eoRefFodel.getClazz());
        if (eoApiMergeFodel == null) {
            eoApiMergeFodel = new EoApiMergeFodel();
            eoApiMergeFodel.setEoClazz(eoRefFodel.getClazz());
            eoApiMergeFodel.setEoPackage(eoRefFodel.getTypePackage());
            eoApiMergeFodel.setEoName(eoRefFodel.getTypeName());
            eoApiMergeFodel.setEoRemark(eoRefFodel.getRemark());
            // The entity name is the type name before its first "Eo", so "OrderEo" gives "Order".
            // A matched model whose type name lacks "Eo" makes substring(0, -1) throw.
            int eoIndex = eoRefFodel.getTypeName().indexOf("Eo");
            eoApiMergeFodel.setEntityName(eoRefFodel.getTypeName().substring(0, eoIndex));
            eoApiMergeFodel.setBasePackage(apiFodel.getBasePackage());
            eoApiMergeFodelMap.put(eoApiMergeFodel.getEoClazz(), eoApiMergeFodel);
        }
        eoApiMergeFodel.addApiFodels(apiFodel);
        Set<String> aiTypeImportSet = apiFodel.getTypeImportSet();
        if (aiTypeImportSet != null) {
            Iterator<String> it = aiTypeImportSet.iterator();
            while (it.hasNext()) {
                String apiTypeImport = it.next();
                eoApiMergeFodel.addTypeImport(apiTypeImport);
            }
        }
    }


    /**
     * Builds a request parameter from one YAML definition through fillParamFodelByYaml, so only
     * its generic types are imported into apiFodel. The remaining request fields are then copied
     * across.
     */
    public static RequestParamFodel convertReqParamDef(RequestParamDefYaml defYaml, ApiFodel apiFodel) {
        RequestParamFodel paramFodel = new RequestParamFodel();
        fillParamFodelByYaml(defYaml, paramFodel, apiFodel);
        paramFodel.setDefaultValue(defYaml.getDefaultValue());
        paramFodel.setDescr(defYaml.getDescr());
        paramFodel.setName(defYaml.getName());
        paramFodel.setParamType(defYaml.getParamType());
        paramFodel.setRequired(defYaml.isRequired());
        paramFodel.setSn(defYaml.getSn());
        return paramFodel;
    }
}
