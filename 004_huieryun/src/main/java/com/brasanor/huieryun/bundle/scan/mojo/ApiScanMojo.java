package com.brasanor.huieryun.bundle.scan.mojo;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.cube.utils.bean.CubeBeanUtils;
import com.brasanor.huieryun.bundle.annotation.Capability;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.ApiBatchDto;
import com.brasanor.huieryun.bundle.dto.ApiInfoDto;
import com.brasanor.huieryun.bundle.dto.MethodInfoDto;
import com.brasanor.huieryun.bundle.dto.ParamDetailInfoDto;
import com.brasanor.huieryun.bundle.dto.ParamInfoDto;
import com.brasanor.huieryun.bundle.util.CenterNameUtil;
import com.brasanor.huieryun.bundle.util.ConfigUtils;
import com.brasanor.huieryun.bundle.util.ParamUtil;
import com.brasanor.huieryun.bundle.util.ScanClassUtil;
import com.brasanor.util.JacksonUtil;
import com.github.pagehelper.PageInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Mojo(name = "gen-api-json",
        requiresDependencyResolution = ResolutionScope.COMPILE,
        defaultPhase = LifecyclePhase.COMPILE)
public class ApiScanMojo extends AbstractMojo {
    /**
     * Separator used by getApiMsgByUrl to join the Feign client path and a method path; despite
     * the name it holds a forward slash.
     */
    private static final String BACKSLASH = "/";
    private static final String BODY = "body";
    private static final String PATH = "query";
    /**
     * Injected by Maven; serves both as the URLs added to classLoader and, for entries that are
     * directories, as the roots scanned for classes.
     */
    @Parameter(defaultValue = "${project.compileClasspathElements}", required = true, readonly = true)
    private List<String> compileClasspathElements;
    /**
     * Parent artifactId is written both as artifactId and as centerCode of the generated batch.
     */
    @Parameter(defaultValue = "${project.parent.groupId}", readonly = true)
    private String parentGroupId;
    @Parameter(defaultValue = "${project.parent.artifactId}", readonly = true)
    private String parentArtifactId;
    /**
     * Project name, used as the center name only when CenterNameUtil finds none in the project
     * resources.
     */
    @Parameter(defaultValue = "${project.name}", readonly = true)
    private String name;
    @Parameter(defaultValue = "${project.version}", readonly = true)
    private String version;
    /**
     * Build output directory under which execute writes the JSON file at
     * BundleConstants.RESOURCE_API_LOCATION.
     */
    @Parameter(defaultValue = "${project.build.outputDirectory}", readonly = true)
    private String outputDirectory;
    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject mavenProject;
    /**
     * Fully qualified class names collected by makeApiList and read by makeApiInfoDto; nothing in
     * this class clears it, so repeated makeApiList calls keep appending.
     */
    private final List<String> apiInterfaceList = new ArrayList<>();
    private static final String APISUFFIX = "Api";
    /**
     * getClz adds each classpath element to this loader before the scan; construction fails with a
     * NullPointerException carrying the given message when no default class loader is available.
     */
    private final URLClassLoader classLoader = Objects.requireNonNull((URLClassLoader) ClassUtils.getDefaultClassLoader(), "类加载器为空");
    private final Log log;

    /**
     * Constructor used when Maven runs the goal; the annotated fields are filled by parameter
     * injection after construction, so only the logger is set here.
     */
    public ApiScanMojo() {
        log = this.getLog();
    }

    /**
     * Builds the goal from an existing MavenProject instead of injection, copying the same values
     * the annotations would supply; the project must have a parent, since its groupId and
     * artifactId are read directly.
     */
    public ApiScanMojo(MavenProject mavenProject, Log log) {
        this.mavenProject = mavenProject;
        if (null == this.compileClasspathElements) {
            try {
                // Classpath resolution failure is rethrown unchecked so the caller sees it at
                // construction time.
                this.compileClasspathElements = mavenProject.getCompileClasspathElements();
            } catch (DependencyResolutionRequiredException e) {
                throw new RuntimeException("获取CompileClasspathElements异常", e);
            }
        }
        this.outputDirectory = mavenProject.getBuild().getOutputDirectory();
        this.parentGroupId = mavenProject.getParent().getGroupId();
        this.parentArtifactId = mavenProject.getParent().getArtifactId();
        this.name = mavenProject.getName();
        this.version = mavenProject.getVersion();
        this.log = log;
    }

    /**
     * Entry point of the gen-api-json goal; a ClassNotFoundException is only printed, and then,
     * like a scan with no API classes, leaves the batch null so no file is written.
     */
    public void execute() {
        ApiBatchDto apiBatchDto = null;
        try {
            apiBatchDto = this.reflectApiScan();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (null == apiBatchDto) {
            return;
        }
        // Target file sits under the build output directory, so it ends up among the compiled
        // resources.
        File file = new File(this.outputDirectory + File.separator + BundleConstants.RESOURCE_API_LOCATION);
        File parentFile = file.getParentFile();
        // mkdirs runs only when the parent is missing; if it cannot be created the write is
        // skipped without an error.
        if (parentFile.exists() || parentFile.mkdirs()) {
            try {
                // A null JSON string from JacksonUtil surfaces as a NullPointerException rather
                // than an empty file.
                FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(apiBatchDto)).getBytes(StandardCharsets.UTF_8), file);
            } catch (IOException e) {
                throw new UncheckedIOException("生成" + BundleConstants.RESOURCE_API_LOCATION + "文件失败", e);
            }
            this.log.info("生成" + BundleConstants.RESOURCE_API_LOCATION + "文件成功");
        }
    }

    /**
     * Every element, jar or directory, is added to classLoader first so that classes loaded from
     * the directories can resolve their dependencies; only directory elements are then walked for
     * classes.
     */
    private List<Class> getClz() {
        this.compileClasspathElements.forEach(e -> ConfigUtils.addURLToClassLoad(this.classLoader, e));
        return compileClasspathElements.stream().filter(classpath -> new File(classpath).isDirectory())
                .flatMap(classpath -> {
                    // The length of the directory's absolute path is passed to
                    // ConfigUtils.getClasses together with the directory and the loader.
                    int rootPathLen = new File(classpath).getAbsolutePath().length();
                    return ConfigUtils.getClasses(rootPathLen, new File(classpath), this.classLoader).stream();
                }).collect(Collectors.toList());
    }

    /**
     * Returns null when no class passes the API filter, which execute treats as nothing to write.
     */
    private ApiBatchDto reflectApiScan() throws ClassNotFoundException {
        List<Class> clzzs = getClz();
        //筛选出Api类
        List<Class> apiClasses = ScanClassUtil.filterClzByCondition(clzzs, APISUFFIX);
        if (CollectionUtils.isEmpty(apiClasses)) {
            return null;
        }
        //移除掉Api类后，剩下所有类
        clzzs.removeAll(apiClasses);
        //扫描到的所有类的全限定名和clz的Map ，为自定义类型判断
        Map<String, Class> clzNameMap = clzzs.stream().collect(Collectors.toMap(Class::getName, v -> v, (k1, k2) -> k1));
        ApiBatchDto apiBatchDto = getApiDetail(apiClasses, clzNameMap);
        return apiBatchDto;
    }

    private ApiBatchDto getApiDetail(List<Class> classes, Map<String, Class> clzNameMap) throws ClassNotFoundException {
        // Center name comes from the project resources, falling back to the project name when
        // blank.
        String centerName = CenterNameUtil.getCenterName(mavenProject.getResources());
        ApiBatchDto apiBatchDto = new ApiBatchDto();
        apiBatchDto.setGroupId(parentGroupId);
        apiBatchDto.setArtifactId(parentArtifactId);
        apiBatchDto.setCenterCode(parentArtifactId);
        if (StringUtils.isBlank(centerName)) {
            apiBatchDto.setCenterName(this.name);
        } else {
            apiBatchDto.setCenterName(centerName);
        }
        apiBatchDto.setVersion(version);
        List<ApiBatchDto.ApiList> apiList = new ArrayList<>();

        //出现异常时记录当前处理的类，便于定位问题类
        Class currentClz = null;
        // Loaded once before the loop; a null result simply disables the data-limit branch for
        // every method.
        Class dataLimitFunctionClass = getDataLimitAnnotationClass();
        try {
            // currentClz is set first inside the loop so the catch block can report which class
            // failed.
            for (Class c : classes) {
                //当前类
                currentClz = c;
                ApiBatchDto.ApiList apiGroup = new ApiBatchDto.ApiList();
                FeignClient feignClient = (FeignClient) c.getAnnotation(FeignClient.class);
                String groupUrl = null;
                // Classes without @FeignClient produce no group at all; groupUrl stays the client
                // path, which may be blank.
                if (feignClient != null) {
                    groupUrl = feignClient.path();

                    Api api = (Api) c.getAnnotation(Api.class);
                    String groupName = null;
                    String groupDesc = null;
                    // The first Swagger tag serves as both group name and description; without
                    // tags both stay null.
                    if (null != api && api.tags().length > 0) {
                        groupName = api.tags()[0];
                        groupDesc = api.tags()[0];
                    }
                    apiGroup.setGroupCode(c.getCanonicalName());
                    apiGroup.setGroupName(groupName);
                    apiGroup.setGroupDesc(groupDesc);

                    // getMethods returns the public methods, including those declared in
                    // superinterfaces, which is why getRealResp and getReqParam must resolve type
                    // variables through getTheGeneric.
                    Method[] methods = c.getMethods();
                    List<ApiBatchDto.ApiList.PathList> paths = new ArrayList<>();
                    for (Method m : methods) {
                        String apiName = null;
                        String apiDesc = null;
                        String capabilityCode = null;
                        ApiOperation apiOperation = m.getAnnotation(ApiOperation.class);
                        // Without @ApiOperation the Java method name becomes the API name and the
                        // description stays null.
                        if (apiOperation != null) {
                            apiName = apiOperation.value();
                            apiDesc = apiOperation.notes();
                        } else {
                            apiName = m.getName();
                        }

                        Integer isDataLimitFunction = BundleConstants.NOT_DATA_LIMIT_FUNCTION;
                        String beanName = null;
                        String methodName = null;
                        String desc = null;
                        // For a method carrying the data-limit annotation, beanName, funcName and
                        // desc are read reflectively; an empty beanName falls back to the
                        // interface's binary name.
                        if (null != dataLimitFunctionClass && m.isAnnotationPresent(dataLimitFunctionClass)) {
                            log.debug(m.getName() + " 是数据权限函数");
                            isDataLimitFunction = BundleConstants.IS_DATA_LIMIT_FUNCTION;
                            Object funcAnnotation = m.getAnnotation(dataLimitFunctionClass);
                            beanName = getAnnotationValue(funcAnnotation, "beanName");
                            if (org.springframework.util.StringUtils.isEmpty(beanName)) {
                                beanName = c.getName();
                            }
                            methodName = getAnnotationValue(funcAnnotation, "funcName");
                            desc = getAnnotationValue(funcAnnotation, "desc");
                        }

                        Capability capability = m.getAnnotation(Capability.class);
                        if (null != capability) {
                            capabilityCode = capability.capabilityCode();
                        }

                        //获得CLZ实现的接口的所有泛型参数
                        //只包括当前CLZ继承的接口的泛型参数，不包括父类的
                        Map<Class, Map<String, Class>> genericRealParamTypeMap = this.getTheGeneric(c);
                        // Request parameters feed both the parameter tree and the JSON demo, so
                        // the demo reflects the same expanded structure.
                        java.lang.reflect.Parameter[] parameters = m.getParameters();
                        List<ApiBatchDto.ApiList.PathList.Param> requestParams = getReqParam(parameters, clzNameMap, genericRealParamTypeMap);
                        String reqDemo = getReqParamDemo(requestParams);

                        // May be null when getRealResp hits an error; the method is still listed.
                        ApiBatchDto.ApiList.PathList.Param respParam = this.getRealResp(m, genericRealParamTypeMap, clzNameMap);

                        // One PathList per mapped URL; all of them share the same requestParams
                        // list and respParam object, so mutating one entry's parameters affects
                        // the others.
                        List<ApiBatchDto.ApiList.PathList> resultApiDtos = getApiMsgByUrl(m, groupUrl);
                        for (ApiBatchDto.ApiList.PathList dto : resultApiDtos) {
                            dto.setApiName(apiName);
                            dto.setApiDesc(apiDesc);
                            dto.setRequestParams(requestParams);
                            dto.setRequestDemo(reqDemo);
                            dto.setResponseParam(respParam);
                            dto.setCapabilityCode(capabilityCode);
                            dto.setDataLimitFunc(isDataLimitFunction);
                            dto.setBeanName(beanName);
                            dto.setFuncName(methodName);
                            dto.setFuncDesc(desc);
                        }
                        paths.addAll(resultApiDtos);
                    }
                    apiGroup.setPaths(paths);
                    apiList.add(apiGroup);
                }
            }
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            log.info("发生错误时，当前类：" + currentClz.getName());
            throw new IllegalStateException("发生错误时，当前类：" + currentClz.getName(), e);
        }
        apiBatchDto.setApiList(apiList);
        return apiBatchDto;
    }

    /**
     * Class.forName uses the loader that defined this class rather than classLoader; when the
     * annotation is absent a warning is logged and null is returned.
     */
    private Class getDataLimitAnnotationClass() {
        Class clz = null;
        try {
            clz = Class.forName("com.brasanor.annotation.DataLimitCalcFunc");
        } catch (ClassNotFoundException e) {
            log.warn("当前系统没有加载函数注解类:com.brasanor.annotation.DataLimitCalcFunc");
        }
        return clz;
    }


    /**
     * Reads an annotation attribute by name by invoking the method of that name on the annotation
     * instance's runtime class; the value must be a String or the cast throws, and a missing
     * attribute throws NoSuchMethodException, which ends the scan through getApiDetail's catch.
     */
    private String getAnnotationValue(Object functionAnnotationObject, String annotationMethodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class dataLimitFunctionClass = functionAnnotationObject.getClass();
        Method beanNameMethod = dataLimitFunctionClass.getDeclaredMethod(annotationMethodName);

        beanNameMethod.setAccessible(true);
        Object beanNameObject = beanNameMethod.invoke(functionAnnotationObject);
        if (null != beanNameObject) {
            return (String) beanNameObject;
        }
        return null;
    }

    /**
     * Produces one PathList per URL of the method's mapping annotation, or a single entry with
     * just the group path when no URL is given; each entry carries the HTTP method and a
     * deprecation flag of 1 or 0.
     */
    private List<ApiBatchDto.ApiList.PathList> getApiMsgByUrl(Method m, String groupUrl) {
        if (StringUtils.isBlank(groupUrl)) {
            groupUrl = "";
        }
        List<ApiBatchDto.ApiList.PathList> resultApiDtos = new ArrayList<>();
        Integer isDeprecated = 0;
        String apiUrl = null;
        String apiMethod = null;
        String[] urls = null;
        // The flag is 1 when the interface method carries @Deprecated, otherwise 0.
        if (null != m.getAnnotation(Deprecated.class)) {
            isDeprecated = 1;
        }
        // POST
        if (null != m.getAnnotation(PostMapping.class)) {
            // Checks run in the order POST, PUT, DELETE, GET, RequestMapping and stop at the first
            // annotation present; only value() is read, so a mapping given through path() yields
            // no URLs and takes the group-only branch.
            PostMapping post = m.getAnnotation(PostMapping.class);
            urls = post.value();
            apiMethod = "POST";
            // PUT
        } else if (null != m.getAnnotation(PutMapping.class)) {
            PutMapping put = m.getAnnotation(PutMapping.class);
            urls = put.value();
            apiMethod = "PUT";
            // DELETE
        } else if (null != m.getAnnotation(DeleteMapping.class)) {
            DeleteMapping delete = m.getAnnotation(DeleteMapping.class);
            urls = delete.value();
            apiMethod = "DELETE";
            // GET
        } else if (null != m.getAnnotation(GetMapping.class)) {
            GetMapping get = m.getAnnotation(GetMapping.class);
            urls = get.value();
            apiMethod = "GET";
            // REQUESTMAPPING
        } else if (null != m.getAnnotation(RequestMapping.class)) {
            RequestMapping requestMapping = m.getAnnotation(RequestMapping.class);
            urls = requestMapping.value();
            // 指定method定义方法时，取第一个值，其他忽略
            if (!ObjectUtils.isEmpty(requestMapping.method())) {
                // Only the first of several declared request methods is kept; without any,
                // apiMethod stays null, as it also does when the method has no mapping annotation.
                apiMethod = requestMapping.method()[0].toString();
            }
        }

        // Also covers methods without any mapping annotation, which are listed under the bare
        // group path with a null method.
        if (null == urls || urls.length == 0) {
            // 没有url时，只使用groupUrl
            ApiBatchDto.ApiList.PathList apiDto = new ApiBatchDto.ApiList.PathList();
            apiDto.setMethod(apiMethod);
            apiDto.setPath(groupUrl);
            apiDto.setDeprecate(isDeprecated);
            resultApiDtos.add(apiDto);
        } else {
            for (String url : urls) {
                ApiBatchDto.ApiList.PathList apiDto = new ApiBatchDto.ApiList.PathList();
                //groupUrl每一次都会改变，如果不加容易重复加
                if (StringUtils.isNotBlank(groupUrl) && groupUrl.endsWith(BACKSLASH)) {
                    groupUrl = groupUrl.substring(0, groupUrl.length() - 1);
                }
                // One leading slash of the method URL is dropped so the join adds exactly one;
                // with a blank group the result is "/list".
                if (url.startsWith(BACKSLASH)) {
                    url = url.substring(1);
                }
                apiUrl = groupUrl + "/" + url;
                apiDto.setMethod(apiMethod);
                apiDto.setPath(apiUrl);
                apiDto.setDeprecate(isDeprecated);
                resultApiDtos.add(apiDto);
            }
        }
        return resultApiDtos;
    }

    /**
     * 获取直接实现的泛型接口的 泛型名称和真实类型
     *
     * @param clz
     * @return <接口类，<泛型名称，真实的类型>>
     */
    private Map<Class, Map<String, Class>> getTheGeneric(Class clz) throws ClassNotFoundException {
        // Result maps each directly implemented generic interface to its type-variable names and
        // concrete classes; e.g. OrderApi extends BaseApi<OrderDto, Long>, with BaseApi<T, ID>,
        // gives BaseApi -> {T -> OrderDto, ID -> Long}.
        Map<Class, Map<String, Class>> genericClz2genericNameAndRealType = new HashMap<>();
        try {
            //先得到接口定义的泛型参数名称
            Map<Class, List<String>> interfaceClz2ParamList = new HashMap<>();
            // Only interfaces declared directly on clz are examined, not those of its
            // superinterfaces.
            Class[] parentInterfaceArray = clz.getInterfaces();
            if (null == parentInterfaceArray || parentInterfaceArray.length == 0) {
                return genericClz2genericNameAndRealType;
            }
            // First pass records each generic interface's declared type-variable names in order,
            // e.g. [T, ID]; interfaces without type parameters are skipped.
            for (Class parentInterface : parentInterfaceArray) {
                //取的是父接口定义的名字
                TypeVariable[] parentIntefaceTypeParamNameArray = parentInterface.getTypeParameters();
                if (parentIntefaceTypeParamNameArray == null ||
                        parentIntefaceTypeParamNameArray.length <= 0) {
                    continue;
                }
                List<String> parentIntefaceTypeParamNameList = Arrays.stream(parentIntefaceTypeParamNameArray)
                        .map(o -> o.getName()).collect(Collectors.toList());
                interfaceClz2ParamList.put(parentInterface, parentIntefaceTypeParamNameList);
            }

            //再得到接口的参数真实类
            Map<Class, List<Class>> interfaceClz2RealParam = new HashMap<>();
            //Type 是 Java 编程语言中所有类型的公共高级接口。它们包括原始类型、参数化类型、数组类型、类型变量和基本类型。
            Type[] genericParamTypeArray = clz.getGenericInterfaces();
            // Second pass resolves the concrete arguments written in the extends clause, keyed by
            // the raw interface class so they line up with the first pass.
            for (Type generic : genericParamTypeArray) {
                //ParameterizedType 表示一种参数化类型，比如Collection<String>
                List<Class> realParamTypeList = new ArrayList<>();
                // The cast throws for a non-generic superinterface; since the result map is filled
                // only in the last pass, any exception here leaves the returned map empty.
                ParameterizedType genericParameterizedType = (ParameterizedType) generic;
                //返回表示此类型实际类型参数的 Type 对象的数组。
                Type[] realType = genericParameterizedType.getActualTypeArguments();
                for (Type t : realType) {
                    // Class.forName throws rather than returning null, so an argument that cannot
                    // be loaded by name, such as a nested generic like List<X>, ends the whole
                    // lookup through the outer catch.
                    Class realTypeClz = Class.forName(t.getTypeName());
                    if (realTypeClz == null) {
                        realTypeClz = this.classLoader.loadClass(t.getTypeName());
                    }
                    realParamTypeList.add(realTypeClz);
                }
                if (CollectionUtils.isEmpty(realParamTypeList)) {
                    continue;
                }
                // Raw interface class is loaded by name so it can act as the key matched against
                // the first pass.
                String genericClzName = genericParameterizedType.getRawType().getTypeName();
                Class genericClz = Class.forName(genericClzName);
                if (genericClz == null) {
                    try {
                        genericClz = this.classLoader.loadClass(genericClzName);
                    } catch (Exception e) {
                        this.log.info(e.getMessage());
                    }
                }
                interfaceClz2RealParam.put(genericClz, realParamTypeList);
            }

            //遍历所有接口的实参
            for (Class c : interfaceClz2ParamList.keySet()) {
                // Names and classes are paired by position; a missing entry or a length mismatch
                // throws and is caught below, leaving the map empty.
                Map<String, Class> genericName2RealType = new HashMap<>();
                List<String> paramList = interfaceClz2ParamList.get(c);
                List<Class> realTypeList = interfaceClz2RealParam.get(c);
                for (int index = 0; index < paramList.size(); index++) {
                    genericName2RealType.put(paramList.get(index), realTypeList.get(index));
                }
                genericClz2genericNameAndRealType.put(c, genericName2RealType);
            }
        } catch (Exception e) {
            // Errors only produce a warning; callers then fall back to their non-generic handling.
            this.log.warn("获取泛型接口错误：" + e.getMessage());
        }
        return genericClz2genericNameAndRealType;
    }


    /**
     * 获取集合属性类型
     *
     * @param paramClzNameSet
     * @param clzNameMap
     */
    private List<ApiBatchDto.ApiList.PathList.Param> getParamFieldDetail(Set<String> paramClzNameSet, Map<String, Class> clzNameMap, Set<String> processedClz) throws ClassNotFoundException {
        List<ApiBatchDto.ApiList.PathList.Param> paramFieldDetails = new ArrayList<>();
        // Each type name that is a scanned class is expanded into its fields with the shared
        // processedClz; processReqParamDto can return null for a class already being expanded, and
        // that null is added as is.
        for (String paramClzName : paramClzNameSet) {
            Class c = clzNameMap.get(paramClzName);
            if (null != c) {
                ApiBatchDto.ApiList.PathList.Param resultParam = processReqParamDto(c, clzNameMap, processedClz);
                paramFieldDetails.add(resultParam);
            } else {
                ApiBatchDto.ApiList.PathList.Param paramNull = new ApiBatchDto.ApiList.PathList.Param();
                paramNull.setName(paramClzName);
                paramNull.setType(paramClzName);
                paramFieldDetails.add(paramNull);
            }
        }
        return paramFieldDetails;
    }

    /**
     * Maps a Type to a Class: a parameterized type gives its raw class, reloaded by name through
     * Class.forName; a plain Class is returned as is.
     */
    private Class getClassByType(Type type) {
        Class clz = null;
        String className = null;
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            // 获得泛型类型
            clz = (Class<?>) pt.getRawType();
            className = clz.getName();
        } else if (type instanceof TypeVariable) {
            // 泛型实参，非具体对象，是继承相关类时的类型或方法定义的类型
            TypeVariable tType = (TypeVariable) type;
            // For a type variable the declaration's toString is handed to Class.forName; a lookup
            // failure prints the stack trace and leaves the result null.
            className = tType.getGenericDeclaration().toString();
        } else {
            clz = (Class<?>) type;
        }
        if (StringUtils.isNotBlank(className)) {
            try {
                clz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return clz;
    }

    /**
     * 构造responseParam对象
     *
     * @param params
     */
    private ApiBatchDto.ApiList.PathList.Param getRespParam(Type[] params, Map<String, Class> clzNameMap) throws ClassNotFoundException {
        // params holds the return type's type arguments or the bare return type; the response is
        // built from params[0] and, when present, its own first type argument.
        ApiBatchDto.ApiList.PathList.Param respParam = new ApiBatchDto.ApiList.PathList.Param();
        List<ApiBatchDto.ApiList.PathList.Param> properties = new ArrayList<>();
        Class clz = null;
        // clz is the class of the inner argument, not of params[0]; e.g. for a return type
        // Wrapper<List<ItemDto>>, params[0] is List<ItemDto>, so clz becomes ItemDto.
        if (params[0] instanceof ParameterizedType) {
            ParameterizedType genericParameterizedType = (ParameterizedType) params[0];
            Type[] types = genericParameterizedType.getActualTypeArguments();
            clz = this.getClassByType(types[0]);
        }

        // One fresh recursion guard per response so separate methods do not affect each other's
        // expansion.
        Set<String> processedClz = new HashSet<>();

        if (clz != null) {
            // PageInfo branch: the argument inside params[0] is resolved by name, first from
            // clzNameMap and then through classLoader, and its fields become the response
            // properties.
            if (PageInfo.class.isAssignableFrom(clz)) {
                ParameterizedType pageInfoType = (ParameterizedType) params[0];
                Type[] childrenType = pageInfoType.getActualTypeArguments();
                if (childrenType[0].getClass().isAssignableFrom(ParameterizedType.class)) {
                    ParameterizedType childrenParameterizedType = (ParameterizedType) childrenType[0];
                    Set<String> realRespClzNameSet = ParamUtil.getRealParamType(childrenParameterizedType);
                    List<ApiBatchDto.ApiList.PathList.Param> childrenProperties = getParamFieldDetail(realRespClzNameSet, clzNameMap, processedClz);
                    properties.addAll(childrenProperties);
                } else {
                    //pageInfo类型里面的类型
                    clz = clzNameMap.get(childrenType[0].getTypeName());
                    if (clz == null) {
                        try {
                            clz = ClassUtils.forName(childrenType[0].getTypeName(), this.classLoader);
                        } catch (Exception e) {
                            this.log.info(e.getMessage());
                        }
                        // An array argument is expanded by its element class after stripping every
                        // "[]" from the type name.
                        if (null != clz && clz.isArray()) {
                            Type paramArrayType = childrenType[0];
                            String realType = paramArrayType.getTypeName().replaceAll("\\[]", "");
                            Class realArrayClz = ClassUtils.forName(realType, this.classLoader);
                            ApiBatchDto.ApiList.PathList.Param chilidrenParam = processReqParamDto(realArrayClz, clzNameMap, processedClz);
                            properties.add(chilidrenParam);
                        }
                    } else {
                        ApiBatchDto.ApiList.PathList.Param chilidrenParam = processReqParamDto(clz, clzNameMap, processedClz);
                        properties.add(chilidrenParam);
                    }
                }
                respParam.setProperties(properties);
            } else if (Collection.class.isAssignableFrom(clz) ||
                    Map.class.isAssignableFrom(clz)) {
                // Collection or Map inner argument: ParamUtil yields the type names inside
                // params[0], each expanded or turned into a leaf by getParamFieldDetail.
                ParameterizedType collectionType = (ParameterizedType) params[0];
                Set<String> realRespClzNameSet = ParamUtil.getRealParamType(collectionType);
                List<ApiBatchDto.ApiList.PathList.Param> childrenProperties = getParamFieldDetail(realRespClzNameSet, clzNameMap, processedClz);
                properties.addAll(childrenProperties);
                respParam.setProperties(properties);
            } else if (clz.isArray()) {
                // Array inner argument: the element class is expanded, and name and type are reset
                // to the array's type name.
                ParameterizedType pageInfoType = (ParameterizedType) params[0];
                Type[] paramArrayType = pageInfoType.getActualTypeArguments();
                String realType = paramArrayType[0].getTypeName().replaceAll("\\[]", "");
                Class realArrayClz = ClassUtils.forName(realType, this.classLoader);
                respParam = processReqParamDto(realArrayClz, clzNameMap, processedClz);
                respParam.setName(paramArrayType[0].getTypeName());
                respParam.setType(paramArrayType[0].getTypeName());
            } else if (clz != null) {
                respParam = processReqParamDto(clz, clzNameMap, processedClz);
            } else {
                clz = clzNameMap.get(params[0].getTypeName());
                if (clz == null) {
                    ApiBatchDto.ApiList.PathList.Param respNull = new ApiBatchDto.ApiList.PathList.Param();
                    respNull.setName(params[0].getTypeName());
                    respNull.setType(params[0].getTypeName());
                    return respNull;
                }
                respParam = processReqParamDto(clz, clzNameMap, processedClz);
            }
        } else {
            // params[0] is not parameterized: a scanned class is expanded, anything else becomes a
            // leaf named by its type name, e.g. "java.lang.String".
            clz = clzNameMap.get(params[0].getTypeName());
            if (clz == null) {
                ApiBatchDto.ApiList.PathList.Param respNull = new ApiBatchDto.ApiList.PathList.Param();
                respNull.setName(params[0].getTypeName());
                respNull.setType(params[0].getTypeName());
                return respNull;
            }
            respParam = processReqParamDto(clz, clzNameMap, processedClz);

        }
        return respParam;
    }

    /**
     * 获取响应返回值
     *
     * @param m
     * @param genericRealParamTypeMap
     */
    private ApiBatchDto.ApiList.PathList.Param getRealResp(Method m, Map<Class, Map<String, Class>> genericRealParamTypeMap, Map<String, Class> clzNameMap) {
        //参数类型 支持多个泛型  如 <V1,V2>
        Type paramRsp = m.getGenericReturnType();
        //获取方法返回的所在类
        Class genericClz = m.getDeclaringClass();
        // Two paths: when the method's declaring interface has an entry in the type-variable map,
        // the return type's first argument is resolved by variable name; otherwise getRespParam
        // builds the response from the return type's arguments.
        try {
            //判断是否实现类方法
            if (!(genericClz == null || genericRealParamTypeMap.get(genericClz) == null || genericRealParamTypeMap.get(genericClz).size() <= 0)) {
                //此处没有识别到实现类的情况下则走下面的逻辑
                Map<String, Class> genericParam = genericRealParamTypeMap.get(genericClz);
                if (genericParam == null || genericParam.size() <= 0) {
                    return null;
                }
                Type genericReturnType = m.getGenericReturnType();
                // The return type must be parameterized here; a raw return throws
                // ClassCastException, caught below, and the response becomes null.
                ParameterizedType type = (ParameterizedType) genericReturnType;
                Type[] actualTypeArguments = type.getActualTypeArguments();
                String actualTypeName = actualTypeArguments[0].getTypeName();
                // E.g. BaseApi<T> declares Wrapper<T> get() and the scanned interface extends
                // BaseApi<OrderDto>; "T" is found and resolves to OrderDto, while a concrete
                // argument or an unmapped variable becomes a leaf named by its type name.
                if (actualTypeName == null || genericParam.get(actualTypeName) == null) {
                    ApiBatchDto.ApiList.PathList.Param respNull = new ApiBatchDto.ApiList.PathList.Param();
                    respNull.setName(actualTypeName);
                    respNull.setType(actualTypeName);
                    return respNull;
                }
                // Name keeps the variable name, e.g. "T", while type gets the resolved class name.
                ApiBatchDto.ApiList.PathList.Param respParam = new ApiBatchDto.ApiList.PathList.Param();
                respParam.setName(actualTypeName);
                respParam.setType(genericParam.get(actualTypeName).getName());
                // Only scanned classes are expanded; others keep just the name and type set above.
                if (clzNameMap.get(genericParam.get(actualTypeName).getName()) != null) {
                    //获取真实类
                    Class resp = Class.forName(genericParam.get(actualTypeName).getName());
                    // Fields of the resolved class are expanded with a fresh guard and copied onto
                    // the response, with name and type excluded from the copy.
                    Set<String> processedClz = new HashSet<>();
                    //设置参数结构
                    ApiBatchDto.ApiList.PathList.Param proc = processReqParamDto(resp, clzNameMap, processedClz);
                    //复制属性
                    CubeBeanUtils.copyProperties(respParam, proc, new String[]{"name", "type"});
                }
                return respParam;
            }
            Type[] params = null;
            // Parameterized return: the structure comes from its type arguments, then name and
            // type are set to the full generic name, e.g. "Wrapper<List<ItemDto>>".
            if (paramRsp instanceof ParameterizedType) {
                ParameterizedType type = (ParameterizedType) paramRsp;
                params = type.getActualTypeArguments();
                ApiBatchDto.ApiList.PathList.Param respParam = this.getRespParam(params, clzNameMap);
                respParam.setName(paramRsp.getTypeName());
                respParam.setType(paramRsp.getTypeName());
                return respParam;
            }
            // Non-parameterized return is wrapped as a single-element array so getRespParam takes
            // its plain-type path.
            params = new Type[]{paramRsp};
            ApiBatchDto.ApiList.PathList.Param respParam = this.getRespParam(params, clzNameMap);
            return respParam;

        } catch (Exception e) {
            // Any failure is logged and yields a null response; the scan of other methods
            // continues.
            log.error(m.getName() + " 返回参数的获取错误" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取所有请求参数
     *
     * @param parameters              请求参数数组
     * @param clzNameMap              所有Clz集合
     * @param genericRealParamTypeMap 泛型映射
     */
    private List<ApiBatchDto.ApiList.PathList.Param> getReqParam(java.lang.reflect.Parameter[] parameters,
                                                                 Map<String, Class> clzNameMap,
                                                                 Map<Class, Map<String, Class>> genericRealParamTypeMap) throws ClassNotFoundException {
        // Builds one Param per method parameter: the parameter's annotation sets paramType and
        // required, and its type picks one of four expansions (scanned class, Map or Collection,
        // array, type variable or other).
        List<ApiBatchDto.ApiList.PathList.Param> requestParams = new ArrayList<>();
        for (java.lang.reflect.Parameter parameter : parameters) {
            // Parameters without @RequestBody stay "query", including @PathVariable ones.
            String paramType = PATH;
            Boolean required = false;
            Annotation[] annotations = parameter.getAnnotations();
            // The first of the four recognised annotations decides; @SpringQueryMap and
            // unannotated parameters are not required.
            for (Annotation paramAnnotation : annotations) {
                if (paramAnnotation.annotationType().equals(RequestBody.class)) {
                    RequestBody requestBody = (RequestBody) paramAnnotation;
                    paramType = BODY;
                    required = requestBody.required();
                    break;
                } else if (paramAnnotation.annotationType().equals(PathVariable.class)) {
                    PathVariable pathVariable = (PathVariable) paramAnnotation;
                    required = pathVariable.required();
                    break;
                } else if (paramAnnotation.annotationType().equals(SpringQueryMap.class)) {
                    required = false;
                    break;
                } else if (paramAnnotation.annotationType().equals(RequestParam.class)) {
                    RequestParam r = (RequestParam) paramAnnotation;
                    required = r.required();
                    break;
                }
            }
            ApiBatchDto.ApiList.PathList.Param requestParam = new ApiBatchDto.ApiList.PathList.Param();
            // Reflection reports real parameter names only when the classes were compiled with
            // -parameters; otherwise names are like "arg0".
            requestParam.setName(parameter.getName());
            Set<String> processedClz = new HashSet<>();
            try {
                String realParamType = parameter.getAnnotatedType().getType().getTypeName();
                // Lookup uses the full generic type name, so only non-generic scanned classes
                // match this branch.
                Class reqParamClz = clzNameMap.get(realParamType);
                if (reqParamClz != null) {
                    // processReqParamDto names the Param after the class or its ApiModel
                    // description, so name and type are reset to the parameter's own.
                    requestParam = processReqParamDto(reqParamClz, clzNameMap, processedClz);
                    requestParam.setName(parameter.getName());
                    requestParam.setType(parameter.getType().getName());
                } else if (Map.class.isAssignableFrom(parameter.getType()) ||
                        Collection.class.isAssignableFrom(parameter.getType())) {
                    //Map、集合类型
                    ParameterizedType parameterizedType = null;
                    boolean toParameterizedTypeSuccess = true;
                    try {
                        // A raw Map or List parameter is a plain Class, so the cast fails; that
                        // case gets the raw type name and an empty property list.
                        parameterizedType = (ParameterizedType) parameter.getParameterizedType();
                    } catch (Exception e) {
                        this.log.info(e.getMessage() + ":" + parameter.getType().getName());
                        toParameterizedTypeSuccess = false;
                    }
                    if (toParameterizedTypeSuccess) {
                        Set<String> paramTypeSet = ParamUtil.getRealParamType(parameterizedType);
                        List<ApiBatchDto.ApiList.PathList.Param> properties = getParamFieldDetail(paramTypeSet, clzNameMap, processedClz);
                        // Type keeps the full generic name, e.g. "java.util.List<com.x.ItemDto>",
                        // which getParamDemoDetails relies on to recognise collections.
                        requestParam.setType(realParamType);
                        requestParam.setProperties(properties);
                    } else {
                        requestParam.setType(parameter.getType().getName());
                        requestParam.setProperties(new ArrayList<>());
                    }
                } else if (parameter.getType().isArray()) {
                    //数组类型
                    Type paramArrayType = parameter.getAnnotatedType().getType();
                    // Every "[]" is removed, so "com.x.ItemDto[]" gives "com.x.ItemDto" and
                    // "int[][]" gives "int"; the element class is expanded whether or not it is a
                    // scanned class.
                    String realType = paramArrayType.getTypeName().replaceAll("\\[]", "");
                    Class realArrayClz = ClassUtils.forName(realType, this.classLoader);
                    requestParam = processReqParamDto(realArrayClz, clzNameMap, processedClz);
                    // Name is overwritten with the array type name rather than the parameter name.
                    requestParam.setName(paramArrayType.getTypeName());
                    requestParam.setType(paramArrayType.getTypeName());
                } else {
                    //泛型类型 或 其他类型
                    //参数为泛型对象情况的处理（其中类TYPE为 java.lang.reflect.Type ）
                    Class genericParamClz = null;
                    // Resolves a parameter typed by an interface type variable, e.g. T declared by
                    // BaseApi and mapped to OrderDto; the declaration must be a class and have an
                    // entry in the map, otherwise the cast or lookup throws and the catch below
                    // handles it.
                    if (!(genericRealParamTypeMap == null || genericRealParamTypeMap.size() <= 0)) {
                        Type type = parameter.getParameterizedType();
                        //判断属于泛型类型
                        if (type instanceof ParameterizedType) {
                            ParameterizedType parameterizedType = (ParameterizedType) type;
                            type = parameterizedType.getRawType();
                        }
                        if (type instanceof TypeVariable) {
                            String typeName = type.getTypeName();
                            TypeVariable typeVariable = (TypeVariable) type;
                            //获取声明该泛型的接口
                            GenericDeclaration genericDeclaration = typeVariable.getGenericDeclaration();
                            Class genericClzz = (Class) genericDeclaration;
                            Map<String, Class> genericParam = genericRealParamTypeMap.get(genericClzz);
                            genericParamClz = genericParam.get(typeName);
                        }
                    }
                    if (genericParamClz != null) {
                        // The resolved class is expanded only when scanned; in every case type
                        // becomes its name.
                        if (clzNameMap.get(genericParamClz.getName()) != null) {
                            requestParam = processReqParamDto(genericParamClz, clzNameMap, processedClz);
                        }
                        requestParam.setType(genericParamClz.getName());
                    } else {
                        // Fallback keeps the raw class name and also uses the parameter name as
                        // description.
                        requestParam.setType(parameter.getType().getName());
                        requestParam.setDescription(parameter.getName());
                    }
                }
            } catch (Exception e) {
                // Errors are logged and the partly built Param is still added, so the list length
                // matches the method's parameter count.
                this.log.info("请求参数的获取错误" + e.getMessage());
                this.log.info("请求参数的获取错误时，参数类为：" + parameter.getAnnotatedType().getType().getTypeName());
            }
            // Set last, so required overrides any value processReqParamDto derived from @NotNull
            // fields.
            requestParam.setParamType(paramType);
            requestParam.setRequired(required);
            requestParams.add(requestParam);
        }
        return requestParams;
    }


    /**
     * 将属性对象作为新对象处理
     *
     * @param dtoClass
     * @param clzNameMap
     */
    private ApiBatchDto.ApiList.PathList.Param processReqParamDto(Class dtoClass, Map<String, Class> clzNameMap, Set<String> processedClz) {
        // Expands a class into a Param whose properties are its fields, recursing into scanned
        // field types; processedClz holds the classes on the current recursion path and a null set
        // is replaced by a new one.
        if (null == processedClz) {
            processedClz = new HashSet<>();
        }
        // A class already on the path returns null, breaking cycles; e.g. A with field B and B
        // with field A gives A -> B, and B's field a gets no properties.
        if (processedClz.contains(dtoClass.getName())) {
            return null;
        }
        processedClz.add(dtoClass.getName());

        ApiBatchDto.ApiList.PathList.Param param = new ApiBatchDto.ApiList.PathList.Param();
        // Name defaults to the class name and is replaced by a non-empty ApiModel description;
        // description is taken from @ApiModel whenever it is present.
        param.setName(dtoClass.getName());
        param.setType(dtoClass.getTypeName());

        if (dtoClass.getAnnotation(ApiModel.class) != null) {
            ApiModel apiModel = (ApiModel) dtoClass.getAnnotation(ApiModel.class);
            if (!org.springframework.util.StringUtils.isEmpty(apiModel.description())) {
                param.setName(apiModel.description());
            }
            param.setDescription(apiModel.description());
        }


        //获得所有的属性，包括父类
        Set<Field> fieldSet = new HashSet<>();
        //存在内部类相同的属性名
        Set<String> fieldNameSet = new HashSet<>();
        // Walks up to Object; the first field seen with a given name wins, so a subclass field
        // hides a same-named superclass field. Being a HashSet, fieldSet does not keep declaration
        // order.
        for (Class clazz = dtoClass; clazz != null; clazz = clazz.getSuperclass()) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                if (!fieldNameSet.contains(f.getName())) {
                    fieldNameSet.add(f.getName());
                    fieldSet.add(f);
                }
            }
        }


        List<ApiBatchDto.ApiList.PathList.Param> properties = new ArrayList<>();
        for (Field f : fieldSet) {
            //可能存在内部类，类型内部有自己本身，此处禁止死循环
            if (f.getType().equals(dtoClass)) {
                continue;
            }
            ApiBatchDto.ApiList.PathList.Param propertie = new ApiBatchDto.ApiList.PathList.Param();
            propertie.setName(f.getName());
            String fieldType = f.getAnnotatedType().getType().getTypeName();
            Class fieldClz = clzNameMap.get(fieldType);
            // extFields is listed with its type and annotations but never expanded.
            if ("extFields".equals(f.getName())) {
                //extFields不展开属性
            } else if (fieldClz != null) {
                // A scanned field type is expanded with the shared guard and its properties copied
                // onto the field entry, keeping the field's own name.
                ApiBatchDto.ApiList.PathList.Param fieldWithProperties = processReqParamDto(fieldClz, clzNameMap, processedClz);
                //可能存在内部类，类型内部有自己本身，此处禁止死循环
                if (null != fieldWithProperties) {
                    CubeBeanUtils.copyProperties(propertie, fieldWithProperties, new String[]{"name"});
                }
            } else if (Map.class.isAssignableFrom(f.getType()) ||
                    Collection.class.isAssignableFrom(f.getType())) {
                // A raw Map or Collection field fails this cast and is listed without properties.
                ParameterizedType parameterizedType = null;
                boolean toParameterizedTypeSuccess = true;
                try {
                    parameterizedType = (ParameterizedType) f.getAnnotatedType().getType();
                } catch (Exception e) {
                    this.log.info(e.getMessage() + ":" + f.getType().getName());
                    toParameterizedTypeSuccess = false;
                }
                if (toParameterizedTypeSuccess) {
                    Set<String> fieldPropertieTypeSet = null;
                    try {
                        fieldPropertieTypeSet = ParamUtil.getRealParamType(parameterizedType);
                        List<ApiBatchDto.ApiList.PathList.Param> fieldProperties = new ArrayList<>();
                        // Only scanned classes among the generic arguments are expanded;
                        // self-references and cycle nulls are dropped.
                        for (String fieldPropertieType : fieldPropertieTypeSet) {
                            Class fieldPropertieClz = clzNameMap.get(fieldPropertieType);
                            if (null != fieldPropertieClz) {
                                //可能存在内部类，类型内部有自己本身，此处禁止死循环
                                if (fieldPropertieClz.equals(dtoClass)) {
                                    continue;
                                }
                                ApiBatchDto.ApiList.PathList.Param fieldWithProperties = processReqParamDto(fieldPropertieClz, clzNameMap, processedClz);
                                if (null != fieldWithProperties) {
                                    fieldProperties.add(fieldWithProperties);
                                }
                            }
                        }
                        propertie.setProperties(fieldProperties);
                    } catch (ClassNotFoundException e) {
                        this.log.info(e.getMessage());
                    }
                }
            } else if (f.getType().isArray()) {
                // Array fields are expanded by element class; a non-scanned or self-typed element
                // skips the field entirely, so e.g. a String[] field does not appear in
                // properties.
                Type paramArrayType = f.getAnnotatedType().getType();
                String realType = paramArrayType.getTypeName().replaceAll("\\[]", "");
                Class realArrayClz = clzNameMap.get(realType);
                if (null == realArrayClz) {
                    continue;
                }
                if (realArrayClz.equals(dtoClass)) {
                    continue;
                }
                ApiBatchDto.ApiList.PathList.Param fieldWithProperties = processReqParamDto(realArrayClz, clzNameMap, processedClz);
                //可能存在内部类，类型内部有自己本身，此处禁止死循环
                if (null != fieldWithProperties) {
                    // Hutool copies from the expanded element Param into the field entry, ignoring
                    // name.
                    BeanUtil.copyProperties(fieldWithProperties, propertie, new String[]{"name"});
                }
            }
            //Type 是 Java 编程语言中所有类型的公共高级接口。它们包括原始类型、参数化类型、数组类型、类型变量和基本类型。
            propertie.setType(f.getAnnotatedType().getType().getTypeName());
            // Type has already been reset to the field's generic type name after any copy above.
            if (f.getAnnotation(ApiModelProperty.class) != null) {
                ApiModelProperty apiModelProperty = f.getAnnotation(ApiModelProperty.class);
                //给定注释时，直接覆盖类注释
                String description = apiModelProperty.value();
                //描述内包含双引号时转义
                if (!org.springframework.util.StringUtils.isEmpty(description)) {
                    // Double quotes are escaped, e.g. a"b becomes a\"b; an empty value still
                    // replaces any copied description.
                    description = description.replace("\"", "\\\"");
                }
                propertie.setDescription(description);
            }
            // A @NotNull field marks both itself and the enclosing Param as required; other fields
            // are marked not required.
            if (f.getAnnotation(NotNull.class) != null) {
                propertie.setRequired(true);
                param.setRequired(true);
            } else {
                propertie.setRequired(false);
            }
            properties.add(propertie);
        }
        param.setProperties(properties);
        // Removal limits the guard to the current path, so the same class can still be expanded
        // under sibling fields.
        processedClz.remove(dtoClass.getName());
        return param;
    }


    /**
     * 根据requestParam生成请求的json示例
     *
     * @param requestParams
     */
    private String getReqParamDemo(List<ApiBatchDto.ApiList.PathList.Param> requestParams) {
        // Returns null for a method without parameters; otherwise serializes the nested demo map
        // with fastjson.
        if (CollectionUtils.isEmpty(requestParams)) {
            return null;
        }
        return JSONObject.toJSONString(getParamDemoDetails(requestParams));
    }

    private Map<String, Object> getParamDemoDetails(List<ApiBatchDto.ApiList.PathList.Param> requestParams) {
        // Each Param becomes one entry keyed by its name; a Param without properties maps to its
        // shortened type, e.g. "java.lang.Long" -> "Long".
        Map<String, Object> map = new HashMap<>();
        for (ApiBatchDto.ApiList.PathList.Param param : requestParams) {
            List<ApiBatchDto.ApiList.PathList.Param> properties = param.getProperties();
            if (CollectionUtils.isEmpty(properties)) {
                map.put(param.getName(), cutPre(param.getType()));
                continue;
            }
            Map<String, Object> propertyMap = new HashMap<>();
            // Collections use the first property, the element type expanded by
            // getParamFieldDetail, and build the demo from that element's fields.
            if (param.getType().startsWith("java.util.List<") || param.getType().startsWith("List<") ||
                    param.getType().startsWith("Set<") || param.getType().startsWith("java.util.Set<") ||
                    param.getType().startsWith("java.util.Collection<") || param.getType().startsWith("Collection<")
            ) {
                ApiBatchDto.ApiList.PathList.Param subTypeParam = properties.get(0);
                properties = new ArrayList<>();
                List<ApiBatchDto.ApiList.PathList.Param> subTypePros = subTypeParam.getProperties();
                if (CollectionUtils.isEmpty(subTypePros)) {
                    map.put(param.getName(), "[]");
                } else {
                    properties.addAll(subTypePros);
                }
                propertyMap = getParamDemoDetails(properties);
            } else if (param.getType().startsWith("Map<") ||
                    param.getType().startsWith("java.util.Map<")) {
                // Each Map property is a key or value type; only those with fields are included,
                // keyed by their shortened type name.
                for (ApiBatchDto.ApiList.PathList.Param mapPro : properties) {
                    List<ApiBatchDto.ApiList.PathList.Param> subTypePros = mapPro.getProperties();
                    if (CollectionUtils.isEmpty(subTypePros)) {
                        continue;
                    }
                    Map<String, Object> subPropertyMap = getParamDemoDetails(subTypePros);
                    propertyMap.put(cutPre(mapPro.getType()), subPropertyMap);
                }
            } else {
                propertyMap = getParamDemoDetails(properties);
            }

            // List and Set demos are stored as a string "[" + object JSON + "]", e.g.
            // "[{\"id\":\"Long\"}]", so they appear quoted in the final JSON; a Collection type
            // keeps the plain map.
            if (param.getType().startsWith("java.util.List<") || param.getType().startsWith("List<") ||
                    param.getType().startsWith("Set<") || param.getType().startsWith("java.util.Set<")) {
                String value = "[" + JSONObject.toJSONString(propertyMap) + "]";
                map.put(param.getName(), value);
            } else {
                map.put(param.getName(), propertyMap);
            }
        }
        return map;
    }

    private String cutPre(String str) {
        // Shortens a Java type name to simple names, keeping generic brackets; blank input is
        // returned unchanged.
        if (StringUtils.isBlank(str)) {
            return str;
        }
        // Strips an outer RestResponse wrapper: the text after "RestResponse<" with the final ">"
        // dropped, e.g. "a.RestResponse<a.PageInfo<G>>" -> "a.PageInfo<G>".
        if (str.contains("RestResponse")) {
            //PageInfo<GoodsDto>
            str = str.substring(str.indexOf("RestResponse") + "RestResponse".length() + 1);
            str = str.substring(0, str.length() - 1);
        }

        StringBuilder sb = new StringBuilder();
        // Splits on "<" and rebuilds, appending "<" after each piece and deleting the last one at
        // the end; e.g. "java.util.List<java.lang.Long>" gives "List<" then "Long><", trimmed to
        // "List<Long>".
        String[] strArray = str.trim().split("<");
        for (String s : strArray) {
            // Pieces without dots or commas, such as "int", are kept as written.
            if (!s.contains("<") && !s.contains(".") && !s.contains(",")) {
                sb.append(s).append("<");
            } else if (!s.contains("<") && s.contains(",")) {
                // Comma pieces shorten each part: "java.lang.String, com.x.ItemDto>" becomes
                // "String,ItemDto>", giving "Map<String,ItemDto>".
                String[] cs = s.trim().split(",");
                for (String c : cs) {
                    if (c.contains(".")) {
                        c = c.substring(c.lastIndexOf(".") + 1);
                    }
                    sb.append(c).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("<");
            } else if (!s.contains("<") && s.contains(".")) {
                // Keeps the text after the last dot, so a trailing ">" from the split survives.
                s = s.substring(s.lastIndexOf(".") + 1);
                sb.append(s).append("<");
            }
        }
        // Removes the "<" appended after the final piece.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Runs the annotation-text scan: loadJar finds the classes directory, makeApiList collects
     * class names, makeApiInfoDto inspects them and createDescFile writes the result; any
     * exception is printed to standard output and stops the chain.
     */
    private void apiScanService() {
        try {
            String classesPath = this.loadJar();
            this.makeApiList(new File(classesPath));
            List<ApiInfoDto> apiInfoDtoList = this.makeApiInfoDto();
            this.createDescFile(apiInfoDtoList);
        } catch (Exception e) {
            System.out.println("error-" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Recursively collects class names from file names containing "Api" anywhere, so nested and
     * implementation classes with that text are included.
     */
    private void makeApiList(File file) {
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    this.makeApiList(f);
                } else {
                    if (!f.getName().contains(APISUFFIX)) {
                        continue;
                    }

                    // Expects the first "com" in the absolute path to start the package directory;
                    // e.g. ".../classes/com/x/OrderApi.class" becomes "com/x/OrderApi.class".
                    StringBuilder className = new StringBuilder(f.getAbsolutePath());
                    className = new StringBuilder(className.substring(className.indexOf("com")));

                    // Splits on backslash, "|" or "/", then joins with dots, giving
                    // "com.x.OrderApi.class.".
                    String[] classNameInfo = className.toString().split("[\\\\|/]");
                    className = new StringBuilder();
                    for (String info : classNameInfo) {
                        className.append(info).append(".");
                    }
                    // The pattern is a regex whose dots match any character; here it removes
                    // ".class." to leave "com.x.OrderApi".
                    this.apiInterfaceList.add(className.toString().replaceAll(".class.", ""));
                }
            }
        }
    }


    private String loadJar() throws Exception {
        String classesPath = null;
        // Uses the system class loader, not the classLoader field, so this chain resolves classes
        // through a different loader.
        URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();

        // All elements are added to the loader; the first one whose path contains "classes" is
        // returned as the root for makeApiList.
        for (String jarPath : compileClasspathElements) {
            if (null == classesPath && jarPath.contains("classes")) {
                classesPath = jarPath;
            }
            ConfigUtils.addURLToClassLoad(classLoader, jarPath);
        }
        return classesPath;
    }

    private List<ApiInfoDto> makeApiInfoDto() throws Exception {
        List<ApiInfoDto> apiInfoDtoList = new ArrayList<>(this.apiInterfaceList.size());
        // Loads each collected name through this class's loader and builds one ApiInfoDto per
        // name, in collection order.
        for (String className : this.apiInterfaceList) {
            Class clazz = Class.forName(className);
            apiInfoDtoList.add(this.apiScanProcess(clazz));
        }
        return apiInfoDtoList;
    }

    /**
     * 创建文件夹及文件
     *
     * @param apiScanDtoList
     * @throws IOException
     */
    private void createDescFile(List<ApiInfoDto> apiScanDtoList) throws IOException {
        // Output path derives from the working directory: for "/work/shop" it is
        // "/work/shop/shopservice/src/main/resources/apiScan.json".
        String str = System.getProperty("user.dir");
        String applicationName = str.substring(str.lastIndexOf(File.separator) + 1);

        File file = new File(str + File.separator + applicationName + "service" + File.separator + "src" + File.separator + "main" + File.separator + "resources" + File.separator + "apiScan.json");

        File parentFile = file.getParentFile();
        // Logs only when the directory was missing and got created; if creation fails, the copy
        // below throws IOException.
        if (!parentFile.exists() && parentFile.mkdirs()) {
            this.log.info("生成" + parentFile.getName() + "目录成功");
        }
        FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(apiScanDtoList)).getBytes(StandardCharsets.UTF_8), file);
    }

    /**
     * Returns absolute paths of all .class files under a directory, or the file itself when given
     * a .class file; a missing path gives an empty list.
     */
    private List<String> makeAllClass(File file) {
        List<String> allClassPath = new ArrayList<>();
        if (!file.exists()) {
            return allClassPath;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        allClassPath.addAll(this.makeAllClass(f));
                    } else {
                        if (f.getName().endsWith(".class")) {
                            allClassPath.add(f.getAbsolutePath());
                        }
                    }
                }
            }
        } else if (file.isFile()) {
            if (file.getName().endsWith(".class")) {
                allClassPath.add(file.getAbsolutePath());
            }
        }
        return allClassPath;
    }


    /**
     * Builds an ApiInfoDto by matching annotation toString text rather than annotation types,
     * reading attributes through ConfigUtils.invoke.
     */
    private ApiInfoDto apiScanProcess(Class clazz) throws Exception {
        ApiInfoDto apiInfoDto = new ApiInfoDto();
        String preUri = "";
        for (Annotation annotation : clazz.getAnnotations()) {

            String aStr = annotation.toString();


            // The "Api" check runs first, so an annotation whose text contains both "Api" and
            // "FeignClient" takes the tags branch.
            if (aStr.contains("Api")) {
                apiInfoDto.setApis((String[]) ConfigUtils.invoke(annotation, "tags"));
            } else if (aStr.contains("FeignClient")) {
                preUri = (String) ConfigUtils.invoke(annotation, "path");

                // Normalises the client path to a leading and no trailing slash, e.g. "order/" ->
                // "/order".
                if (!preUri.startsWith("/")) {
                    preUri = "/" + preUri;
                }
                if (preUri.endsWith("/")) {
                    preUri = preUri.substring(0, preUri.length() - 1);
                }
            }

        }

        List<MethodInfoDto> methodInfoDtoList = new ArrayList<>();
        Method[] methods = clazz.getMethods();
        // Each public method becomes one MethodInfoDto, even without mapping or operation
        // annotations.
        for (Method method : methods) {
            MethodInfoDto methodInfoDto = new MethodInfoDto();
            for (Annotation annotation : method.getAnnotations()) {
                String aStr = annotation.toString();

                if (aStr.contains("ApiOperation")) {
                    methodInfoDto.setValue((String) ConfigUtils.invoke(annotation, "value"));
                    methodInfoDto.setNotes((String) ConfigUtils.invoke(annotation, "notes"));
                }
                if (aStr.contains("Mapping")) {
                    // Only the first mapping value is used; an empty value array throws, and the
                    // exception leaves apiScanProcess.
                    String value = ((String[]) ConfigUtils.invoke(annotation, "value"))[0];
                    if (aStr.contains("GetMapping")) {
                        methodInfoDto.setMethod("GET");
                    } else if (aStr.contains("PostMapping")) {
                        methodInfoDto.setMethod("POST");
                    } else if (aStr.contains("PutMapping")) {
                        methodInfoDto.setMethod("PUT");
                    } else if (aStr.contains("DeleteMapping")) {
                        methodInfoDto.setMethod("DELETE");
                    } else {
                        // Other mapping annotations record their request methods as
                        // Arrays.toString text, e.g. "[GET]".
                        methodInfoDto.setMethod(Arrays.toString((String[]) ConfigUtils.invoke(annotation, "method")));
                    }
                    // A non-empty value gets a leading slash, so "/order" + "list" gives
                    // "/order/list".
                    if (value != null && !value.startsWith("/") && value.length() != 0) {
                        value = "/" + value;
                    }

                    methodInfoDto.setUri(preUri + value);
                }
            }
            List<ParamInfoDto> paramInfoDtoList = new ArrayList<>();
            Class[] types = method.getParameterTypes();
            // paramIndex points into getParameterAnnotations and is advanced for each Dto-named
            // parameter and each parameter of the basic-type branch.
            int paramIndex = 0;
            for (Class classType : types) {
                try {
                    ParamInfoDto paramInfoDto = new ParamInfoDto();
                    paramInfoDto.setParamTypeName(classType.getSimpleName());
                    // Names containing a dot and outside java.lang count as object types; only
                    // those whose simple name ends with "Dto" get field details.
                    if (classType.getName().indexOf(".") > 0 && !classType.getName().contains("java.lang")) {
                        //com.**.*
                        List<ParamDetailInfoDto> paramDetailInfoDtoList = new ArrayList<>();
                        if (classType.getSimpleName().endsWith("Dto")) {
                            Field[] fields = classType.getDeclaredFields();
                            for (Field field : fields) {
                                Annotation[] annotations = field.getAnnotations();
                                // Only declared fields of the class itself are read, and only the
                                // first @ApiModelProperty per field gives type, name and value.
                                for (Annotation fA : annotations) {
                                    String fAStr = fA.toString();

                                    if (fAStr.contains("ApiModelProperty")) {
                                        ParamDetailInfoDto paramDetailInfoDto = new ParamDetailInfoDto();
                                        paramDetailInfoDto.setType(field.getType().getSimpleName());
                                        paramDetailInfoDto.setName((String) ConfigUtils.invoke(fA, "name"));
                                        paramDetailInfoDto.setValue((String) ConfigUtils.invoke(fA, "value"));
                                        paramDetailInfoDtoList.add(paramDetailInfoDto);
                                        break;
                                    }
                                }
                            }
                            paramIndex++;
                            paramInfoDto.setParamDetailInfoDtoList(paramDetailInfoDtoList);
                        }


                    } else {
                        //基础类型
                        int index = 0;
                        // Basic and java.lang types: the parameter's annotations are searched for
                        // PathVariable or RequestParam to obtain name and required.
                        Annotation[][] tempAnnotations = method.getParameterAnnotations();

                        if (tempAnnotations.length > 0) {
                            // Post-increment, so paramIndex - 1 below refers to this parameter's
                            // annotations.
                            Annotation[] tempA = tempAnnotations[paramIndex++];
                            if (tempA.length > 0) {
                                Annotation annotations = tempA[index++];
                                boolean complete = false;
                                // Walks this parameter's annotations until PathVariable or
                                // RequestParam is found or the array is exhausted.
                                while (!complete) {
                                    if (annotations.toString().contains("PathVariable")) {
                                        paramInfoDto.setName((String) ConfigUtils.invoke(annotations, "value"));
                                        paramInfoDto.setRequired((Boolean) ConfigUtils.invoke(annotations, "required"));
                                        complete = true;
                                        break;
                                    } else if (annotations.toString().contains("RequestParam")) {
                                        // An empty RequestParam value falls back to its name
                                        // attribute.
                                        String tempValue = (String) ConfigUtils.invoke(annotations, "value");
                                        if (tempValue != null && tempValue.length() != 0) {
                                            paramInfoDto.setName(tempValue);
                                        } else {
                                            paramInfoDto.setName((String) ConfigUtils.invoke(annotations, "name"));
                                        }


                                        paramInfoDto.setRequired((Boolean) ConfigUtils.invoke(annotations, "required"));
                                        complete = true;
                                        break;
                                    } else {
                                        if (method.getParameterAnnotations()[paramIndex - 1].length <= index) {
                                            complete = true;
                                            break;
                                        } else {
                                            annotations = method.getParameterAnnotations()[paramIndex - 1][index++];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    paramInfoDtoList.add(paramInfoDto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is attached after all parameters, so its order follows the method's
            // parameter order minus any failures.
            methodInfoDto.setParamInfoDtoList(paramInfoDtoList);
            methodInfoDtoList.add(methodInfoDto);
            apiInfoDto.setMethodInfoDtoList(methodInfoDtoList);
        }
        return apiInfoDto;
    }

}
