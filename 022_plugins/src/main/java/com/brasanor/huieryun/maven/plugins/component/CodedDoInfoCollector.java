/*
 * Builds self-described data-object records from do.yaml declarations and the classes loaded for a
 * bundle. collect walks each do.yaml's domains and data objects. For each data object it reuses
 * the record kept under its code in the caller's map, or creates one, then appends entity (EO)
 * descriptions for the classes listed in eos and API descriptions for the classes named by API
 * codes. Annotation and field details are delegated to a DoInfoResolver built from the database
 * type and DTO package prefixes. Classes not found in classMap are skipped without any message.
 * For APIs, methods that share a name have their codes rewritten to signatures, and
 * standard-operation settings are matched to methods by code.
 */
package com.brasanor.huieryun.maven.plugins.component;

import cn.hutool.core.util.ReflectUtil;

import com.brasanor.cube.utils.commons.MyMapUtils;
import com.brasanor.huieryun.maven.plugins.vo.MethodCorrectSource;
import com.brasanor.huieryun.xmeta.yaml.BundleYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoYaml;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按照do.yaml文件中的编码和类库文件，收集信息
 */
public class CodedDoInfoCollector {

    private static final Logger logger = LoggerFactory.getLogger(CodedDoInfoCollector.class);

    /**
     * Built once in the constructor and reused for every collect call.
     */
    private DoInfoResolver doInfoResolver;

    public CodedDoInfoCollector(String dataBaseType, List<String> dtoPkgPrefixs) {
        doInfoResolver = new DoInfoResolver(dataBaseType, dtoPkgPrefixs);
    }

    /**
     * 收集数据对象自描述文件信息
     */
    public void collect(Map<String, Class<?>> classMap,
            Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> doCode2DoMap,
            List<DoYaml> doYamlList, BundleYaml bundleYaml) {
        // A do.yaml, or a domain, whose list is null or empty is skipped.
        for (DoYaml doYaml : doYamlList) {
            if (doYaml.getDomains() == null || doYaml.getDomains().isEmpty()) {
                continue;
            }
            for (DoYaml.Domain domain : doYaml.getDomains()) {
                if (domain.getDataObjects() == null || domain.getDataObjects().isEmpty()) {
                    continue;
                }
                for (DoYaml.Domain.DataObject dataObject : domain.getDataObjects()) {
                    // Because the map belongs to the caller, the same code found in several
                    // domains, do.yaml files or collect calls all feeds one record. Domain and
                    // remark come from whichever domain created the record first.
                    DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml =
                            doCode2DoMap.get(dataObject.getCode());
                    if (doSelfDescribedYaml == null) {
                        doSelfDescribedYaml = initDataObject(bundleYaml, domain, dataObject);
                        // initDataObject sets the code from dataObject.getCode(), so this put uses
                        // the same key as the lookup above.
                        doCode2DoMap.put(doSelfDescribedYaml.getDataObjectCode(), doSelfDescribedYaml);
                    }

                    // EOs and APIs are appended without checking, so a data object declared twice
                    // gets its EOs and APIs added twice.
                    collectEoInfo(bundleYaml, classMap, dataObject, doSelfDescribedYaml);
                    if (dataObject.getApis() != null) {
                        collectApi(classMap, bundleYaml, dataObject, doSelfDescribedYaml);
                    }
                }
            }
        }
    }

    private void collectApi(Map<String, Class<?>> classMap, BundleYaml bundleYaml, DoYaml.Domain.DataObject dataObject,
            DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml) {
        for (DoYaml.Domain.DataObject.Api api : dataObject.getApis()) {
            Class<?> apiClass = classMap.get(api.getCode());
            // 收集api中以std开头的标准方法配置
            Map<String, String> stdApiMap = new HashMap<>();

            // Reads, by reflection, the fields of the API config object whose names start with
            // "std", and keeps only the non-null String values. For example, a field stdQuery with
            // the value "queryById" gives the entry stdQuery → queryById.
            Field[] declaredFields = ReflectUtil.getFields(api.getClass());
            for (Field field : declaredFields) {
                if (field.getName().startsWith("std")) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(api);
                        if (value != null && value instanceof String) {
                            stdApiMap.put(field.getName(), (String) value);
                        }
                    } catch (IllegalAccessException e) {
                        logger.warn("解析do.yaml中api的标准方法访问权限异常");
                    }
                }
            }
            // When the API class is not in classMap, the standard-method settings gathered above
            // are dropped and nothing is added.
            if (apiClass != null) {
                DoSelfDescribedYaml.Api selfDescribedApi = new DoSelfDescribedYaml.Api(bundleYaml);
                selfDescribedApi.setClazz(api.getCode());
                doInfoResolver.resolveFeignClient(apiClass, selfDescribedApi);

                doInfoResolver.resolveSwaggerApi(apiClass, selfDescribedApi);
                // The method list must exist before collectApiMethodAndDependentDto appends to it.
                selfDescribedApi.setMethods(new ArrayList<>());
                List<DoSelfDescribedYaml.Dto<DoSelfDescribedYaml.Dto.IDtoAttribute>> dtoList =
                        collectApiMethodAndDependentDto(bundleYaml, apiClass, stdApiMap, selfDescribedApi);

                // Relies on getApiDtos and getApis being non-null. initDataObject guarantees this
                // only for records it creates, not for records the caller put in the map.
                doSelfDescribedYaml.getApiDtos().addAll(dtoList);
                doSelfDescribedYaml.getApis().add(selfDescribedApi);
            }
        }
    }

    private DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> initDataObject(BundleYaml bundleYaml,
            DoYaml.Domain domain, DoYaml.Domain.DataObject dataObject) {
        DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml =
                DoSelfDescribedYaml.immutableInstance(bundleYaml);
        doSelfDescribedYaml.setApis(new LinkedList<>());
        doSelfDescribedYaml.setEos(new LinkedList<>());
        doSelfDescribedYaml.setApiDtos(new LinkedList<>());
        doSelfDescribedYaml.setApiVersion("0.0.1");
        doSelfDescribedYaml.setDomain(domain.getCode());
        doSelfDescribedYaml.setRemark(domain.getRemark());
        doSelfDescribedYaml.setDataObjectCode(dataObject.getCode());
        doSelfDescribedYaml.setDataObjectName(dataObject.getName());
        return doSelfDescribedYaml;
    }

    private void collectEoInfo(BundleYaml bundleYaml, Map<String, Class<?>> classMap,
            DoYaml.Domain.DataObject dataObject,
            DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml) {
        if (dataObject.getEos() != null) {
            for (String dataObjectEo : dataObject.getEos()) {
                Class<?> eoClass = classMap.get(dataObjectEo);
                if (eoClass != null) {
                    DoSelfDescribedYaml.Eo eo = new DoSelfDescribedYaml.Eo(bundleYaml);
                    eo.setClazz(dataObjectEo);
                    // getSuperclass returns Object for a class with no explicit parent, so inherit
                    // is usually set. It is null only for interfaces, primitives and Object
                    // itself.
                    Class<?> superclass = eoClass.getSuperclass();
                    if (superclass != null) {
                        eo.setInherit(superclass.getName());
                    }
                    Table annotation = eoClass.getAnnotation(Table.class);
                    if (annotation != null) {
                        eo.setTable(annotation.name());
                    }
                    // TODO 为什么是空？
                    eo.setRemark("");
                    eo.setAttrs(new LinkedList<>());
                    doInfoResolver.resolveFields(bundleYaml, eo, getEffectiveFields(eoClass, superclass));

                    doSelfDescribedYaml.getEos().add(eo);
                }
            }
        }
    }

    /**
     * Parent fields are merged in only when the direct parent's simple name is "Std" plus the
     * entity's simple name, and only one level up. For example, if StdOrderEo declares 3 fields
     * and OrderEo declares 2, the parent's fields fill slots 0–2 and the entity's own fields fill
     * slots 3–4. Otherwise only the entity's declared fields are returned.
     */
    private Field[] getEffectiveFields(Class<?> eoClass, Class<?> superclass) {
        // 处理继承中的Std属性的字段 TODO 是否需要考虑多层集成？
        Field[] fields = eoClass.getDeclaredFields();
        int pos = 0;
        Field[] allFields;
        if (superclass != null) {
            if (superclass.getSimpleName().equals("Std" + eoClass.getSimpleName())) {
                Field[] stdFields = superclass.getDeclaredFields();
                allFields = new Field[fields.length + stdFields.length];
                for (int i = 0; i < stdFields.length; i++) {
                    allFields[i] = stdFields[i];
                    pos++;
                }
            } else {
                allFields = new Field[fields.length];
            }
        } else {
            allFields = new Field[fields.length];
        }
        for (int i = 0; i < fields.length; i++) {
            allFields[pos + i] = fields[i];
        }
        return allFields;
    }

    /**
     * 收集接口的方法信息及方法依赖的DTO
     * <p>
     * 同名方法的编码会以方法签名矫正
     *
     * @param bundleYaml       功能包信息
     * @param apiClass         接口类
     * @param stdApiMap        标准方法配置
     * @param selfDescribedApi 接口自描述信息
     *
     * @return 方法依赖DTO列表
     */
    private List<DoSelfDescribedYaml.Dto<DoSelfDescribedYaml.Dto.IDtoAttribute>> collectApiMethodAndDependentDto(BundleYaml bundleYaml, Class<?> apiClass, Map<String, String> stdApiMap,
            DoSelfDescribedYaml.Api selfDescribedApi) {
        // 收集方法依赖的DTO，用于去重
        Map<String, DoSelfDescribedYaml.Dto<DoSelfDescribedYaml.Dto.IDtoAttribute>> dtoMap = new HashMap<>();
        Map<String, List<MethodCorrectSource>> methodName2ListMap = new HashMap<>();
        // getMethods returns public methods, including those inherited from superinterfaces.
        // Reflection does not fix their order.
        for (Method method : apiClass.getMethods()) {
            DoSelfDescribedYaml.Api.Method apiMethod = new DoSelfDescribedYaml.Api.Method();
            apiMethod.setRequestParams(new ArrayList<>());
            apiMethod.setGenerics(new ArrayList<>());
            // 方法名可能重复，重复的方法名稍后以方法签名矫正
            apiMethod.setCode(method.getName());

            // 1. 拿方法注解
            doInfoResolver.resolveApiOperation(method, apiMethod);
            doInfoResolver.resolveDeprecated(method, apiMethod);
            doInfoResolver.resolveRequestMapping(method, apiMethod);

            // 2. 拿 Swagger 参数注解的描述
            Map<String, String> paramName2DescMap = new HashMap<>();
            ApiImplicitParams apiImplicitParams;
            // Both the single annotation and the container annotation are read. A container entry
            // with the same name overwrites the single one.
            ApiImplicitParam apiImplicitParam = method.getAnnotation(ApiImplicitParam.class);
            if (apiImplicitParam != null) {
                paramName2DescMap.put(apiImplicitParam.name(), apiImplicitParam.value());
            }
            apiImplicitParams = method.getAnnotation(ApiImplicitParams.class);
            if (apiImplicitParams != null) {
                for (ApiImplicitParam implicitParam : apiImplicitParams.value()) {
                    paramName2DescMap.put(implicitParam.name(), implicitParam.value());
                }
            }

            // dtoMap is shared by all methods of this API, so a DTO used by several methods is
            // collected once.
            doInfoResolver.resolveReturnTypeAndCollectDto(bundleYaml, dtoMap, method, apiMethod);
            doInfoResolver.resolveParamAndCollectDto(bundleYaml, dtoMap, method, apiMethod, paramName2DescMap);

            // 赋值标准方法配置
            stdApiMap.forEach((stdApiCode,value) -> {
                if(value != null && value.equals(apiMethod.getCode())){
                    apiMethod.setStdOp(stdApiCode);
                }
            });

            selfDescribedApi.getMethods().add(apiMethod);

            MethodCorrectSource methodCorrectSource = new MethodCorrectSource();
            methodCorrectSource.setApiCode(apiClass.getName());
            methodCorrectSource.setApiMethod(apiMethod);
            methodCorrectSource.setMethod(method);
            // Groups methods by bare name so that overloads can be found after the loop.
            MyMapUtils.appendElement2ListMap(methodName2ListMap, apiMethod.getCode(), methodCorrectSource);
        }
        methodName2ListMap.forEach((methodName, listPair) -> {
            // Only names used by more than one method are rewritten, and every overload with that
            // name is rewritten.
            if (listPair != null && listPair.size() > 1) {
                for (MethodCorrectSource methodCorrectSource : listPair) {
                    DoSelfDescribedYaml.Api.Method apiMethod = methodCorrectSource.getApiMethod();
                    Method method = methodCorrectSource.getMethod();
                    // 矫正编码（通用方法签名为标准）不考虑多Throw等等extra部分
                    String genericString = method.toGenericString();
                    int paramStart = genericString.indexOf('(');
                    String methodIdentifier = genericString.substring(genericString.lastIndexOf(' ', paramStart) + 1,
                            genericString.indexOf(')', paramStart) + 1);
                    // A method declared on a superinterface begins with that interface's name
                    // rather than apiCode, so it keeps its full qualified prefix.
                    if (methodIdentifier.startsWith(methodCorrectSource.getApiCode())) {
                        methodIdentifier = methodIdentifier.replace(methodCorrectSource.getApiCode() + ".", "");
                    }
                    apiMethod.setCode(methodIdentifier);
                    // 矫正编码后再决策赋值标准方法配置，比较时忽略空格
                    stdApiMap.forEach((stdApiCode,value) -> {
                        if(value != null){
                            // Spaces are stripped on both sides because generic parameter types in
                            // toGenericString output can contain ", ", while the configured value
                            // may be written without spaces.
                            String noSpaceApiMethodCode = apiMethod.getCode().replace(" ", "");
                            String replace = value.replace(" ", "");
                            if(replace.equals(noSpaceApiMethodCode)){
                                apiMethod.setStdOp(stdApiCode);
                            }
                        }
                    });
                }
            }
        });
        // Holds one entry per DTO key. The order follows the HashMap and is not fixed.
        return new ArrayList<>(dtoMap.values());
    }
}
