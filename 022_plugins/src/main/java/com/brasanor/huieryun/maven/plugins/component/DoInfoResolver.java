/*
 * Turns reflected API interfaces and entity classes into the self-described YAML model. Spring
 * MVC, Feign and Swagger annotations become Api and Api.Method data, and @Column fields become Eo
 * attributes. Every type seen in a parameter, return value or DTO field is collected as a Dto.
 * Parameter and return resolution feed type names into the resolveDto overloads, which recurse
 * through generic arguments, superclasses and field types. The caller's dto map is shared state
 * keyed by class name: a class is stored before its superclass and fields are walked, so repeated
 * or cyclic references stop at the lookup.
 */
package com.brasanor.huieryun.maven.plugins.component;

import cn.hutool.core.bean.BeanUtil;

import com.brasanor.huieryun.xmeta.yaml.BundleYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Api;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Dto;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Dto.CustomAttribute;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Eo;
import com.brasanor.huieryun.xmeta.tools.db.JavaType2SqlTypeUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

public class DoInfoResolver {

    private static final Logger logger = LoggerFactory.getLogger(DoInfoResolver.class);
    /**
     * 数据库类型
     */
    private String dataBaseType;
    /**
     * dto包名前缀
     */
    private List<String> dtoPkgPrefixs;
    /**
     * api路径中的dto引用
     */
    private Map<String, String> api2DtoReference = new HashMap<>();

    /**
     * The database type is only read by resolveFields, which passes it to JavaType2SqlTypeUtil.
     * The prefix list decides which classes resolveDto records; an empty list records none.
     */
    public DoInfoResolver(String dataBaseType, List<String> dtoPkgPrefixs) {
        this.dataBaseType = dataBaseType;
        this.dtoPkgPrefixs = dtoPkgPrefixs;
    }

    public void resolveParamAndCollectDto(BundleYaml bundleYaml, Map<String, Dto<Dto.IDtoAttribute>> dtoMap, Method method, Api.Method apiMethod, Map<String, String> paramName2DescMap) {
        Parameter[] parameters = method.getParameters();
        if (parameters != null) {
            int position = 0;
            for (Parameter parameter : parameters) {
                Api.Method.Param param = new Api.Method.Param();

                /** 设置泛型信息 */
                param.setGenerics(new ArrayList<>());
                Type parameterizedType = parameter.getParameterizedType();
                // For a generic parameter such as List<UserDto>, generics gets UserDto's name and
                // type becomes the raw java.util.List. Only the type arguments are passed to
                // resolveDto.
                if (parameterizedType instanceof ParameterizedType) {
                    ParameterizedType parameterizedTypeImpl = (ParameterizedType) parameterizedType;
                    Type[] actualTypeArguments = parameterizedTypeImpl.getActualTypeArguments();
                    for (Type actualTypeArgument : actualTypeArguments) {
                        Api.Method.Generic generic = new Api.Method.Generic();
                        generic.setType(actualTypeArgument.getTypeName());
                        param.getGenerics().add(generic);

                        /** 收集dto，若上面的dto不存在，则继续解析并收集 */
                        resolveDto(bundleYaml, dtoMap, actualTypeArgument.getTypeName());
                    }
                    param.setType(parameterizedTypeImpl.getRawType().getTypeName());
                } else {
                    //非泛型
                    param.setType(parameterizedType.getTypeName());

                    /** 收集dto，若上面的dto不存在，则继续解析并收集 */
                    resolveDto(bundleYaml, dtoMap, parameter.getType());
                }
                // sn is the zero-based position, so the first parameter gets 0.
                param.setSn(position++);

                PathVariable pathVariable = parameter.getAnnotation(PathVariable.class);
                if (pathVariable == null) {
                    RequestParam requestParam = parameter.getAnnotation(RequestParam.class);
                    if (requestParam == null) {
                        RequestBody requestBody = parameter.getAnnotation(RequestBody.class);
                        // Reflected names are arg0, arg1 and so on unless the classes were
                        // compiled with -parameters, so body and unannotated parameters may carry
                        // such names.
                        param.setName(parameter.getName());
                        if (requestBody == null) {
                            //非body参数，作为param参数看待，是否必须不重要，太多不要求使用注解的人
                            param.setRequired(false);
                            param.setParamType("RequestParam");
                        } else {
                            param.setRequired(requestBody.required());
                            param.setParamType("RequestBody");
                        }
                    } else {
                        //param.getName：命名参数，name为别名，作为notation属性value的别名存在，故若用户未赋予value，name将会作为命名属性，故判断时，应以value为首选
                        if (StringUtils.isNotEmpty(requestParam.value())) {
                            param.setName(requestParam.value());
                        } else if (StringUtils.isNotEmpty(requestParam.name())) {
                            param.setName(requestParam.name());
                        } else {
                            // Falls back to the reflected name; for example, @RequestParam(name =
                            // "uid") with an empty value yields "uid", and with neither attribute
                            // set the Java parameter name is used.
                            param.setName(parameter.getName());
                        }
                        param.setRequired(requestParam.required());
                        param.setParamType("RequestParam");
                        // Copied as is; when unset, the annotation returns Spring's
                        // ValueConstants.DEFAULT_NONE marker rather than an empty string.
                        param.setDefaultValue(requestParam.defaultValue());
                    }
                } else {
                    //param.getName：命名参数，name为别名，作为notation属性value的别名存在，故若用户未赋予value，name将会作为命名属性，故判断时，应以value为首选
                    if (StringUtils.isNotEmpty(pathVariable.value())) {
                        param.setName(pathVariable.value());
                    } else if (StringUtils.isNotEmpty(pathVariable.name())) {
                        param.setName(pathVariable.name());
                    } else {
                        // Same precedence as for @RequestParam: value, then name, then the
                        // reflected parameter name.
                        param.setName(parameter.getName());
                    }
                    param.setRequired(pathVariable.required());
                    param.setParamType("PathVariable");
                }

                /** 设置参数说明 */
                param.setDescr(paramName2DescMap.get(param.getName()));

                apiMethod.getRequestParams().add(param);
            }
        }
    }

    /**
     * Sets respType and the method-level generics, and collects DTOs from the return type. Traces:
     * RestResponse<Page<UserDto>> gives respType Page's class name and generics [UserDto];
     * RestResponse<UserDto> gives respType UserDto and no generics; List<UserDto> logs a warning,
     * gives java.util.List and generics [UserDto]; a plain UserDto return gives respType UserDto.
     */
    public void resolveReturnTypeAndCollectDto(BundleYaml bundleYaml, Map<String, Dto<Dto.IDtoAttribute>> dtoMap, Method method, Api.Method apiMethod) {
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {
            ParameterizedType genericReturnType = (ParameterizedType) method.getGenericReturnType();
            Class<?> rawType = (Class<?>) genericReturnType.getRawType();
            // The wrapper is recognised only by this exact raw class name; any other generic
            // return type takes the warning branch below.
            if (rawType.getTypeName().equals("com.brasanor.rest.RestResponse")) {
                /** RestResponse<>为标准泛型格式，取其泛型参数作为返回类型 */
                Type actualTypeArgument = genericReturnType.getActualTypeArguments()[0];
                if (actualTypeArgument instanceof ParameterizedType) {
                    ParameterizedType genericType = (ParameterizedType) actualTypeArgument;
                    rawType = (Class<?>) genericType.getRawType();
                    // The payload's raw class becomes respType; only its type arguments are
                    // collected as DTOs and recorded as generics.
                    apiMethod.setRespType(rawType.getName());

                    /** 收集dto，若上面的dto不存在，则继续解析并收集 */
                    resolveGenericType(bundleYaml, dtoMap, apiMethod, genericType);
                } else {
                    apiMethod.setRespType(actualTypeArgument.getTypeName());

                    /** 收集dto，若上面的dto不存在，则继续解析并收集 */
                    resolveDto(bundleYaml, dtoMap, actualTypeArgument.getTypeName());
                }
            } else {
                logger.warn("RestResponse为固定的标准格式，非标准格式可能会出现问题");
                apiMethod.setRespType(rawType.getName());

                /** 收集dto，若上面的dto不存在，则继续解析并收集 */
                resolveDto(bundleYaml, dtoMap, rawType.getName());

                resolveGenericType(bundleYaml, dtoMap, apiMethod, genericReturnType);
            }
        } else {
            apiMethod.setRespType(returnType.getTypeName());

            /** 收集dto，若上面的dto不存在，则继续解析并收集 */
            resolveDto(bundleYaml, dtoMap, returnType.getTypeName());
        }
    }

    /**
     * Appends each type argument's full name to apiMethod's generics, not to a parameter's, and
     * collects it as a DTO.
     */
    private void resolveGenericType(BundleYaml bundleYaml, Map<String, Dto<Dto.IDtoAttribute>> dtoMap, Api.Method apiMethod, ParameterizedType genericType) {
        Type[] actualTypeArguments = genericType.getActualTypeArguments();
        if (actualTypeArguments != null) {
            for (Type actualTypeArgument : actualTypeArguments) {
                Api.Method.Generic generic = new Api.Method.Generic();
                generic.setType(actualTypeArgument.getTypeName());
                apiMethod.getGenerics().add(generic);

                /** 收集dto，若上面的dto不存在，则继续解析并收集 */
                resolveDto(bundleYaml, dtoMap, actualTypeArgument.getTypeName());
            }
        }
    }

    /**
     * String entry point: loads the class and delegates to the Class overload. A name
     * Class.forName cannot load, such as int or a name with type arguments, records nothing and
     * only logs a warning.
     */
    public void resolveDto(BundleYaml bundleYaml, Map<String, Dto<Dto.IDtoAttribute>> resolveDtoMap, String className) {
        try {
            resolveDto(bundleYaml, resolveDtoMap, Class.forName(className));
        } catch (ClassNotFoundException e) {
            logger.warn("{}类不存在", className);
        }
    }

    /**
     * For a ParameterizedType, the raw class and each argument are resolved, so Map<String,
     * UserDto> visits Map, String and UserDto. Any other Type, including a plain Class, is
     * reloaded by its type name.
     */
    public void resolveDto(BundleYaml bundleYaml, Map<String, Dto<Dto.IDtoAttribute>> resolveDtoMap, Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType genericType = (ParameterizedType) type;
            Class<?> rawType = (Class<?>) genericType.getRawType();
            resolveDto(bundleYaml, resolveDtoMap, rawType);

            Type[] actualTypeArguments = genericType.getActualTypeArguments();
            for (Type actualTypeArgument : actualTypeArguments) {
                resolveDto(bundleYaml, resolveDtoMap, actualTypeArgument.getTypeName());
            }
        } else {
            String typeName = type.getTypeName();
            try {
                resolveDto(bundleYaml, resolveDtoMap, Class.forName(typeName));
            } catch (ClassNotFoundException e) {
                logger.warn("{}类不存在", typeName);
            }
        }
    }

    /**
     * 解析dto类，递归
     *
     * @param resolveDtoMap：定义的dto map
     * @param clz：解析的类
     */
    public void resolveDto(BundleYaml bundleYaml, Map<String, Dto<Dto.IDtoAttribute>> resolveDtoMap, Class<?> clz) {
        //该类型已解析，过滤重复
        if (resolveDtoMap.containsKey(clz.getName())) {
            return;
        }

        // The first prefix that the class name starts with triggers recording, and the method then
        // returns. A class outside every prefix, such as java.lang.String, is ignored unless some
        // prefix matches it.
        for (String dtoPkgPrefix : dtoPkgPrefixs) {
            if (clz.getName().startsWith(dtoPkgPrefix)) {
                /**
                 * 1、解析dto名称，dto 、继承关系、备注
                 */
                Field[] fields = clz.getDeclaredFields();
                Dto<Dto.IDtoAttribute> dto = new Dto<>(bundleYaml);
                // Stored before the superclass and fields are walked, so a self-referencing field
                // or a cycle between DTOs hits the containsKey check instead of recursing without
                // end.
                resolveDtoMap.put(clz.getName(), dto);
                dto.setAttrs(new LinkedList<>());
                dto.setClazz(clz.getName());
                ApiModel apiModel = clz.getAnnotation(ApiModel.class);
                if (apiModel != null) {
                    dto.setRemark(apiModel.description());
                }
                // Interfaces have no superclass. Otherwise inherit names the superclass even when
                // that class falls outside the prefixes and gets no Dto of its own.
                Class<?> superclass = clz.getSuperclass();
                if (superclass != null) {
                    dto.setInherit(superclass.getName());

                    /** 解析父类 */
                    resolveDto(bundleYaml, resolveDtoMap, superclass);
                }

                /**
                 * 2、解析字段，资源元数据字段
                 */
                resolveDtoField(bundleYaml, resolveDtoMap, fields, dto);
                return;
            }
        }

    }

    /**
     * 解析dto的字段，字段类型若为dto则递归解析
     *
     * @param fields
     * @param dto
     */
    public void resolveDtoField(BundleYaml bundleYaml, Map<String, Dto<Dto.IDtoAttribute>> dtoMap, Field[] fields, Dto<Dto.IDtoAttribute> dto) {
        // Every declared field except one named serialVersionUID becomes a CustomAttribute on dto,
        // so other static fields are kept as well.
        for (Field field : fields) {
            if (field.getName().equals("serialVersionUID")) {
                continue;
            }
            CustomAttribute customAttribute = new CustomAttribute(bundleYaml);
            BeanUtil.copyProperties(bundleYaml,dto);

            customAttribute.setCode(field.getName());
            customAttribute.setType(field.getType().getTypeName());

            String genericTypeName = field.getGenericType().getTypeName();
            // clazz keeps what remains of the generic name after removing the raw type and angle
            // brackets. For example, java.util.List<com.x.UserDto> with type java.util.List gives
            // com.x.UserDto, a plain String field gives an empty string, and Map<String, X> gives
            // "java.lang.String, com.x.X".
            customAttribute.setClazz(genericTypeName.replace(customAttribute.getType(), "").replace("<", "").replace(">", ""));
            ApiModelProperty apiModelProperty = field.getAnnotation(ApiModelProperty.class);
            if (apiModelProperty != null) {
                // Without @ApiModelProperty, name keeps whatever the constructor set.
                customAttribute.setName(apiModelProperty.value());
            }
            dto.getAttrs().add(customAttribute);
            dtoMap.put(dto.getClazz(), dto);

            /** 若属性字段类型为dto，递归解析该dto */
            Type dtoType = field.getGenericType();
            // The generic field type goes through resolveDto(Type), so List<UserDto> visits both
            // List and UserDto, and classes already in the map are not walked again.
            resolveDto(bundleYaml, dtoMap, field.getGenericType());
        }
    }

    public void resolveSwaggerApi(Class<?> apiClass, Api selfDescribedApi) {
        io.swagger.annotations.Api swaggerApi = apiClass.getAnnotation(io.swagger.annotations.Api.class);
        if (swaggerApi != null) {
            selfDescribedApi.setGroupName(swaggerApi.value());
        }
    }

    public void resolveFeignClient(Class<?> apiClass, Api selfDescribedApi) {
        FeignClient feignClient = apiClass.getAnnotation(FeignClient.class);
        if (feignClient != null) {
            selfDescribedApi.setPath(feignClient.path());
        }
    }

    public void resolveApiOperation(Method method, Api.Method apiMethod) {
        ApiOperation apiOperation = method.getAnnotation(ApiOperation.class);
        if (apiOperation != null) {
            apiMethod.setName(apiOperation.value());
            apiMethod.setDescr(apiOperation.notes());
        }
    }

    public void resolveDeprecated(Method method, Api.Method apiMethod) {
        Deprecated deprecated = method.getAnnotation(Deprecated.class);
        if (deprecated == null) {
            apiMethod.setDeprecate(0);
        } else {
            apiMethod.setDeprecate(1);
        }
    }


    public void resolveRequestMapping(Method method, Api.Method apiMethod) {
        // A merged lookup also finds composed annotations such as @GetMapping, whose method
        // attribute then reads GET, and it resolves the path/value alias. Without any mapping,
        // path and httpMethod are left unchanged.
        RequestMapping requestMapping = AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class);
        if (requestMapping != null) {
            String[] paths = requestMapping.path();
            if (paths.length == 0) {
                apiMethod.setPath("");
            } else {
                //多个path以逗号拼接
                StringBuilder pathChain = new StringBuilder();
                // Paths {"/a", "/b"} become "/a,/b"; a single path is kept as is.
                pathChain.append(paths[0]);
                for (int i = 1; i < paths.length; i++) {
                    pathChain.append(",").append(paths[i]);
                }
                apiMethod.setPath(pathChain.toString());
            }

            RequestMethod[] requestMethods = requestMapping.method();
            if (requestMethods.length == 0) {
                apiMethod.setHttpMethod("");
            } else {
                // For example, GET and POST become "GET,POST". An empty method array, meaning no
                // method restriction, is stored as "".
                StringBuilder methodChain = new StringBuilder();
                methodChain.append(requestMethods[0].name());
                for (int i = 1; i < requestMethods.length; i++) {
                    methodChain.append(",").append(requestMethods[i].name());
                }
                apiMethod.setHttpMethod(methodChain.toString());
            }
        }
    }

    public void resolveFields(BundleYaml bundleYaml, Eo eo, Field[] fields) {
        for (Field field : fields) {
            if (field.isAnnotationPresent(Column.class)) {
                Eo.Attribute attribute = new Eo.Attribute(bundleYaml);
                attribute.setCode(field.getName());
                attribute.setName(field.getName());
                attribute.setType(field.getType().getTypeName());

                String sqlType = JavaType2SqlTypeUtil.sqlType(field.getType(), dataBaseType);
                String columnName = attribute.getCode();
                // When no SQL type is found, the @Column lookups are skipped: column stays the
                // field name and columnType stays null.
                if (sqlType != null) {
                    Column column = field.getAnnotation(Column.class);
                    if (StringUtils.isNotEmpty(column.name())) {
                        columnName = column.name();
                    }
                    // Only VARCHAR takes a length from @Column. An annotation with no length uses
                    // the JPA default of 255, giving VARCHAR(255).
                    if (sqlType.equals("VARCHAR")) {
                        sqlType += "(" + column.length() + ")";
                    }
                }
                attribute.setColumn(columnName);
                attribute.setColumnType(sqlType);
                eo.getAttrs().add(attribute);
            }
        }
    }
}
