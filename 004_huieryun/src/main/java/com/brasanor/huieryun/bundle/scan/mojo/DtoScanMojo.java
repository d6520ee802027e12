/*
 * A Maven goal that loads every class found in the directory entries of the compile classpath and
 * keeps those that ScanClassUtil selects with the "Dto" condition. It then writes their field
 * structure as a DtoJson resource into the build output directory. execute calls reflectDtoScan,
 * which prepares the shared class loader and the class list. The static getDtoJson turns that list
 * into details by calling the recursive getDtoDetail once per DTO. getDtoDetail expands fields
 * whose type is another scanned DTO, and it passes a per-root set of class names down the
 * recursion to stop cycles.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.cube.utils.bean.CubeBeanUtils;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.DtoJson;
import com.brasanor.huieryun.bundle.util.ConfigUtils;
import com.brasanor.huieryun.bundle.util.FileUtil;
import com.brasanor.huieryun.bundle.util.ParamUtil;
import com.brasanor.huieryun.bundle.util.ScanClassUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.Max;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * 扫描JSON信息
 */
@Mojo(name = "gen-dto-json", requiresDependencyResolution = ResolutionScope.COMPILE, defaultPhase = LifecyclePhase.COMPILE)
public class DtoScanMojo extends AbstractMojo {
    /**
     * 扫描范围-依赖
     */
    @Parameter(defaultValue = "${project.compileClasspathElements}", readonly = true)
    private List<String> compileClasspathElements;

    /**
     * Classes directory of the build; execute writes the generated DTO resource beneath it.
     */
    @Parameter(defaultValue = "${project.build.outputDirectory}", readonly = true)
    private String outputDirectory;

    /**
     * The parent's coordinates, not the project's own, are stamped onto the DtoJson as its groupId
     * and artifactId.
     */
    @Parameter(defaultValue = "${project.parent.groupId}", readonly = true)
    private String parentGroupId;

    @Parameter(defaultValue = "${project.parent.artifactId}", readonly = true)
    private String parentArtifactId;

    @Parameter(defaultValue = "${project.version}", readonly = true)
    private String version;

    private static final Integer TRUE = 1;

    /**
     * Condition handed to ScanClassUtil.filterClzByCondition to pick the DTO classes out of
     * everything scanned.
     */
    private static final String DTOSUFFIX = "Dto";

    /**
     * Shared loader that reflectDtoScan extends with the classpath entries; requireNonNull fails
     * construction with the given message if Spring returns no default loader.
     */
    private URLClassLoader classLoader = Objects.requireNonNull((URLClassLoader) ClassUtils.getDefaultClassLoader(), "类加载器为空");

    private Log log;

    public DtoScanMojo() {
        this.log = this.getLog();
    }

    /**
     * Builds the mojo from a MavenProject outside Maven's injection. The checked
     * DependencyResolutionRequiredException from the classpath lookup is rethrown as a
     * RuntimeException, and groupId and artifactId come from the parent project.
     */
    public DtoScanMojo(MavenProject mavenProject, Log log) {
        if (null == this.compileClasspathElements) {
            try {
                this.compileClasspathElements = mavenProject.getCompileClasspathElements();
            } catch (DependencyResolutionRequiredException e) {
                throw new RuntimeException("获取CompileClasspathElements异常", e);
            }
        }
        this.outputDirectory = mavenProject.getBuild().getOutputDirectory();
        this.parentGroupId = mavenProject.getParent().getGroupId();
        this.parentArtifactId = mavenProject.getParent().getArtifactId();
        this.version = mavenProject.getVersion();
        this.log = log;
    }

    /**
     * A ClassNotFoundException from the scan is printed and leaves dtoJson null, so no file is
     * written, just as with an empty DTO list.
     */
    public void execute() {
        DtoJson dtoJson = null;
        try {
            dtoJson = this.reflectDtoScan();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (null == dtoJson) {
            return;
        }
        dtoJson.setArtifactId(this.parentArtifactId);
        dtoJson.setGroupId(this.parentGroupId);
        dtoJson.setVersion(this.version);
        FileUtil.writeFile(dtoJson, this.outputDirectory, BundleConstants.RESOURCE_DTO_LOCATION);
    }

    /**
     * 反射获取Dto类型
     *
     * @return com.brasanor.huieryun.bundle.dto.DtoJson
     */
    private DtoJson reflectDtoScan() throws ClassNotFoundException {
        // Every classpath element, directories and jars alike, is handed to the shared loader
        // first, so that classes found later can be resolved through it. Only directory elements
        // are then walked for classes, each with the length of its absolute path passed alongside.
        this.compileClasspathElements.forEach(e -> ConfigUtils.addURLToClassLoad(this.classLoader, e));

        // 1. 扫描文件
        List<Class> classes = compileClasspathElements.stream().filter(classpath -> new File(classpath).isDirectory())
                .flatMap(classpath -> ConfigUtils
                        .getClasses(new File(classpath).getAbsolutePath().length(), new File(classpath), classLoader)
                        .stream()).collect(Collectors.toList());

        // 2. 过滤出dto类型
        List<Class> dtoClzs = ScanClassUtil.filterClzByCondition(classes, DTOSUFFIX);

        // 3. 生成DtoJson对象
        return getDtoJson(dtoClzs);
    }

    /**
     * 根据扫描后的class文件过滤组装成Json对象
     *
     * @param dtoClzs
     * @return com.brasanor.huieryun.bundle.dto.DtoJson
     */
    public static DtoJson getDtoJson(List<Class> dtoClzs) {
        // Returns null, not an empty DtoJson, for a null or empty list, and execute treats that as
        // nothing to write.
        List<DtoJson.DtoDetail> dtoDetails = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dtoClzs)) {
            // Keyed by binary class name, keeping the first class on duplicate names; getDtoDetail
            // looks up field type names here to decide whether a field is itself a DTO.
            Map<String, Class> clzNameMap = dtoClzs.stream().collect(Collectors.toMap(Class::getName, v -> v,
                    (k1, k2) -> k1));
            for (Class dtoClz : dtoClzs) {
                // A fresh set per top-level DTO means each root is expanded in full, independent
                // of the roots before it.
                Set<String> processedClz = new HashSet<>();
                DtoJson.DtoDetail dtoDetail = getDtoDetail(dtoClz, clzNameMap, processedClz);
                dtoDetails.add(dtoDetail);
            }
            DtoJson dtoJson = new DtoJson();
            dtoJson.setDtos(dtoDetails);
            return dtoJson;
        }
        return null;
    }

    /**
     * 生成Dto定义
     *
     * @param dtoClass
     * @return com.brasanor.huieryun.bundle.dto.DtoJson.DtoDetail
     */
    private static DtoJson.DtoDetail getDtoDetail(Class dtoClass, Map<String, Class> clzNameMap, Set<String> processedClz) {
        // processedClz holds the class names on the current recursion path, and a class already on
        // it returns null, which cuts cycles. Example: OrderDto has an ItemDto field and ItemDto
        // has an OrderDto field, so expanding OrderDto enters ItemDto, whose OrderDto field gets
        // nothing merged because the inner call returns null.
        if (null == processedClz) {
            processedClz = new HashSet<>();
        }
        if (processedClz.contains(dtoClass.getName())) {
            return null;
        }
        processedClz.add(dtoClass.getName());

        DtoJson.DtoDetail dtoDetail = new DtoJson.DtoDetail();
        // Name falls back to the simple name; a non-empty @ApiModel description replaces it, and
        // descr takes the description even when it is empty.
        dtoDetail.setName(dtoClass.getSimpleName());
        dtoDetail.setCode(dtoClass.getTypeName());
        if (null != dtoClass.getAnnotation(ApiModel.class)) {
            ApiModel apiModel = (ApiModel) dtoClass.getAnnotation(ApiModel.class);
            if (!StringUtils.isEmpty(apiModel.description())) {
                dtoDetail.setName(apiModel.description());
            }
            dtoDetail.setDescr(apiModel.description());
        }

        //设置字段
        List<DtoJson.DtoDetail.Attribute> attributes = new ArrayList<>();
        // Walks from the DTO up through each superclass until getSuperclass returns null. A
        // subclass field hides a same-named superclass field because the subclass is read first;
        // fieldSet is a HashSet, so attribute order is not fixed.
        Set<Field> fieldSet = new HashSet<>();
        Set<String> fieldNameSet = new HashSet<>();
        Class clazz = dtoClass;
        while (clazz != null) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                if (!fieldNameSet.contains(f.getName())) {
                    fieldNameSet.add(f.getName());
                    fieldSet.add(f);
                }
            }
            clazz = clazz.getSuperclass();
        }
        for (Field f : fieldSet) {
            // Any Throwable while building an attribute skips only that field; the rest of the DTO
            // is still produced.
            try {
                // A field typed as the DTO itself is left out entirely.
                if (f.getType().equals(dtoClass)) {
                    continue;
                }
                DtoJson.DtoDetail.Attribute attribute = new DtoJson.DtoDetail.Attribute();
                attribute.setName(f.getName());
                // This is the generic type name, e.g. java.util.List<com.x.ItemDto>, so only a
                // field typed plainly as a DTO matches a key in clzNameMap; collection and array
                // fields are handled further down.
                String fieldType = f.getAnnotatedType().getType().getTypeName();
                Class fieldClz = clzNameMap.get(fieldType);
                // A field named extFields is recorded with its annotations but never expanded,
                // whatever its type.
                if ("extFields".equals(f.getName())) {
                    attribute.setCode(f.getName());
                    attribute.setDataType(f.getAnnotatedType().getType().getTypeName());
                    ApiModelProperty apiModelProperty = f.getAnnotation(ApiModelProperty.class);
                    if (null != apiModelProperty) {
                        attribute.setName(apiModelProperty.value());
                    }
                    NotNull isNotNull = f.getAnnotation(NotNull.class);
                    if (null != isNotNull) {
                        attribute.setIsNullable(TRUE);
                    }
                    javax.validation.constraints.Max maxLength = f.getAnnotation(javax.validation.constraints.Max.class);
                    if (null != maxLength) {
                        attribute.setLength(maxLength.value());
                    }
                    attributes.add(attribute);
                    continue;
                }

                // For a nested DTO field, its detail is merged into the attribute through
                // CubeBeanUtils.copyProperties with "name" passed as the extra argument; code and
                // dataType are then reset below to this field's own values.
                if (fieldClz != null) {
                    DtoJson.DtoDetail fieldWithAttr = getDtoDetail(fieldClz, clzNameMap, processedClz);
                    if (null != fieldWithAttr) {
                        CubeBeanUtils.copyProperties(attribute, fieldWithAttr, "name");
                    }
                } else if ((Map.class.isAssignableFrom(f.getType()) || Collection.class.isAssignableFrom(f.getType()))
                        && f.getAnnotatedType().getType() instanceof ParameterizedType) {
                    // For a Map or Collection field with type arguments, each type name ParamUtil
                    // reports is looked up. Those that are scanned DTOs other than the current one
                    // become the attribute's nested attributes; a ClassNotFoundException leaves
                    // them unset, but the field is still recorded.
                    ParameterizedType parameterizedType = (ParameterizedType) f.getAnnotatedType().getType();
                    Set<String> fieldPropertieTypeSet = null;
                    try {
                        fieldPropertieTypeSet = ParamUtil.getRealParamType(parameterizedType);
                        List<DtoJson.DtoDetail> fieldProperties = new ArrayList<>();
                        for (String fieldPropertieType : fieldPropertieTypeSet) {
                            Class fieldPropertieClz = clzNameMap.get(fieldPropertieType);
                            if (null != fieldPropertieClz && !fieldPropertieClz.equals(dtoClass)) {
                                DtoJson.DtoDetail fieldWithProperties = getDtoDetail(fieldPropertieClz, clzNameMap,
                                        processedClz);
                                if (null != fieldWithProperties) {
                                    fieldProperties.add(fieldWithProperties);
                                }
                            }
                        }
                        attribute.setAttributes(fieldProperties);
                    } catch (ClassNotFoundException e) {
                    }
                } else if (f.getType().isArray()) {
                    Type paramArrayType = f.getAnnotatedType().getType();
                    // Strips every bracket pair, so com.x.ItemDto[][] becomes com.x.ItemDto.
                    // Unlike other fields, an array of a non-DTO type such as String[] is dropped
                    // rather than recorded.
                    String realType = paramArrayType.getTypeName().replaceAll("\\[]", "");
                    Class realArrayClz = clzNameMap.get(realType);
                    // 数组元素不是Dto或为自身类型时不记录该字段
                    if (null == realArrayClz || realArrayClz.equals(dtoClass)) {
                        continue;
                    }
                    DtoJson.DtoDetail fieldWithAttr = getDtoDetail(realArrayClz, clzNameMap, processedClz);
                    if (null != fieldWithAttr) {
                        CubeBeanUtils.copyProperties(attribute, fieldWithAttr, "name");
                    }
                }
                // Shared tail for plain, nested-DTO and collection fields: the field's own name
                // and generic type override anything merged in. @ApiModelProperty's value becomes
                // the name, and @Max's value becomes the length.
                attribute.setCode(f.getName());
                attribute.setDataType(f.getAnnotatedType().getType().getTypeName());
                ApiModelProperty apiModelProperty = f.getAnnotation(ApiModelProperty.class);
                if (null != apiModelProperty) {
                    attribute.setName(apiModelProperty.value());
                }
                NotNull isNotNull = f.getAnnotation(NotNull.class);
                if (null != isNotNull) {
                    attribute.setIsNullable(TRUE);
                }
                javax.validation.constraints.Max maxLength = f.getAnnotation(javax.validation.constraints.Max.class);
                if (null != maxLength) {
                    attribute.setLength(maxLength.value());
                }
                attributes.add(attribute);
            } catch (Throwable e) {
            }
        }
        // Removing the name once the fields are done means the guard cuts only cycles: two sibling
        // fields of the same DTO type are both expanded.
        processedClz.remove(dtoClass.getName());
        dtoDetail.setAttributes(attributes);
        return dtoDetail;
    }
}
