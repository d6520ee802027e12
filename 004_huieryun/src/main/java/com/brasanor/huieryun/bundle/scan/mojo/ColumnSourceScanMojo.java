/*
 * Finds every entity class on the compile classpath whose columns carry the TableRefInfo
 * annotation, and writes their column references to a JSON file. Classes are loaded from the
 * classpath elements, then filtered by @Table, and the annotation class is looked up by its
 * canonical name. For each entity field with both that annotation and @Column, the annotation's
 * values are read by reflection into a ColumnSource. The results are grouped by table name and
 * column name and written into the build output directory. It can run as its own Maven goal, or be
 * built by another mojo from a project and log.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.cube.utils.ReflectUtil;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.ColumnSource;
import com.brasanor.huieryun.bundle.dto.ColumnSourceDto;
import com.brasanor.huieryun.bundle.util.ClassUtil;
import com.brasanor.huieryun.bundle.util.FileUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Table;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;

/**
 * 功能：生成数据库字段关系表的json文件
 */
@Mojo(name = "gen-col-source-json", requiresDependencyResolution = ResolutionScope.COMPILE, defaultPhase = LifecyclePhase.COMPILE)
public class ColumnSourceScanMojo extends AbstractMojo {

    @Parameter(defaultValue = "${project.compileClasspathElements}", readonly = true, required = true)
    private List<String> compileClasspathElements;

    @Parameter(defaultValue = "${project.build.outputDirectory}", readonly = true)
    private String outputDirectory;

    @Parameter(defaultValue = "${project.parent.groupId}", readonly = true)
    private String parentGroupId;

    @Parameter(defaultValue = "${project.parent.artifactId}", readonly = true)
    private String parentArtifactId;

    @Parameter(defaultValue = "${project.version}", readonly = true)
    private String version;

    private URLClassLoader classLoader = Objects.requireNonNull((URLClassLoader) ClassUtils.getDefaultClassLoader(),
            "类加载器为空");

    /**
     * The plain constructor takes the mojo's own logger, while the other constructor takes the
     * caller's logger, so output goes wherever the calling mojo logs.
     */
    private Log log;

    public ColumnSourceScanMojo() {
        this.log = getLog();
    }

    /**
     * Fills by hand the same values Maven would inject, taking group and artifact ids from the
     * parent project and the version from this project.
     */
    public ColumnSourceScanMojo(MavenProject mavenProject, Log log) {
        log.info("ColumnSourceScanMojo init");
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

    @Override
    public void execute() {
        // 1.获取所有class
        List<Class> classList = ClassUtil.getAllClasses(this.compileClasspathElements);

        // 2.获取所有的Table类（entity类）
        List<Class> eoClassList = classList.stream()
                .filter(c -> null != c.getAnnotation(Table.class))
                .collect(Collectors.toList());

        // 3.获取tableRefInfo的注解类
        Optional<Class> tableRefInfoAnnotation = classList.stream()
                .filter(c -> "com.brasanor.annotation.TableRefInfo".equals(c.getCanonicalName()))
                .findAny();
        // If the annotation class is not on the classpath at all, no entity can carry it, so
        // nothing is written.
        if (!tableRefInfoAnnotation.isPresent()) {
            return;
        }

        // 4.获取结果
        ColumnSourceDto columnSourceDto = getSourceDto(eoClassList, tableRefInfoAnnotation.get());

        // The file is written only when at least one entity has a referenced column, so modules
        // without references produce no JSON.
        if (null != columnSourceDto && !CollectionUtils.isEmpty(columnSourceDto.getRefTableMap())) {
            log.debug("找到有关联关系的Eo，开始写入json文件...");
            // 通过json格式写入文件
            FileUtil.writeFile(columnSourceDto, this.outputDirectory,
                    BundleConstants.RESOURCE_EO_REF_TABLE_LOCATION);
        }
    }

    /**
     * Builds the result stamped with the parent's groupId and artifactId and the project's
     * version, mapping each table name to a map of column name to reference detail.
     */
    private ColumnSourceDto getSourceDto(List<Class> eoClassList,
                                         Class<? extends Annotation> tableRefInfoAnnotation) {
        ColumnSourceDto columnSourceDto = new ColumnSourceDto();
        columnSourceDto.setGroupId(this.parentGroupId);
        columnSourceDto.setArtifactId(this.parentArtifactId);
        columnSourceDto.setVersion(this.version);

        Map<String, Map<String, ColumnSource>> refTableMap = new HashMap<>(128);
        for (Class<?> eoClass : eoClassList) {

            Map<String, ColumnSource> refInfoMap = new HashMap<>(16);

            // 获取类所有Field
            List<Field> fieldList = ReflectUtil.getAllFields(eoClass);

            for (Field field : fieldList) {
                // 判断当前field上是否有tableRefInfo注解
                if (field.isAnnotationPresent(tableRefInfoAnnotation) && field.isAnnotationPresent(Column.class)) {
                    Column column = field.getAnnotation(Column.class);
                    log.debug(eoClass.getAnnotation(Table.class).name()
                            + " 表中 "
                            + column.name()
                            + " 列有RefTable注解");

                    // 获取此字段的引用详情
                    try {
                        refInfoMap.put(column.name(), getRefInfo(field.getAnnotation(tableRefInfoAnnotation)));
                    } catch (NoSuchMethodException | InvocationTargetException
                            | IllegalAccessException | InstantiationException e) {
                        // A reflection failure on one field is logged, and only that column is
                        // left out; the other fields and entities are still scanned.
                        log.error(e.getMessage(), e);
                    }
                }
            }


            // Entities with no referenced columns are never added, so any map held in refTableMap
            // is non-empty.
            if (!CollectionUtils.isEmpty(refInfoMap)) {
                // Entity Code
                String entityCode = eoClass.getAnnotation(Table.class).name();
                // 多个类映射同一张表时，合并到已有的map中
                Map<String, ColumnSource> existsRefInfoMap = refTableMap.get(entityCode);
                // Example: two classes both annotated @Table(name="t_order") share one entry; the
                // second class's columns are added to the first's map, and a column present in
                // both keeps the second class's value.
                if (!CollectionUtils.isEmpty(existsRefInfoMap)) {
                    existsRefInfoMap.putAll(refInfoMap);
                    continue;
                }

                refTableMap.put(entityCode, refInfoMap);
            }

        }

        columnSourceDto.setRefTableMap(refTableMap);
        return columnSourceDto;

    }

    /**
     * Reads four attributes from the annotation instance by calling its methods on the instance's
     * runtime class, and turns them into a ColumnSource holding either a table reference or a
     * dictionary name.
     */
    private ColumnSource getRefInfo(Object tableRefAnnotationObject)
            throws NoSuchMethodException, InvocationTargetException
            , IllegalAccessException, InstantiationException {

        // 从注解对象里面，获取里面的几个列
        Class tableAnnotationClass = tableRefAnnotationObject.getClass();
        Method tableNameMethod = tableAnnotationClass.getDeclaredMethod("tableName");
        Method columnNameMethod = tableAnnotationClass.getDeclaredMethod("columnName");
        Method displayColNameMethod = tableAnnotationClass.getDeclaredMethod("displayColName");
        Method dictCategoryNameMethod = tableAnnotationClass.getDeclaredMethod("dictCatalogName");

        // Turns off access checks for these calls, so invoke does not fail on the access level of
        // the annotation instance's runtime class.
        tableNameMethod.setAccessible(true);
        columnNameMethod.setAccessible(true);
        displayColNameMethod.setAccessible(true);
        dictCategoryNameMethod.setAccessible(true);

        // 执行反射并获取值
        Object sourceEntityObject = tableNameMethod.invoke(tableRefAnnotationObject);
        Object sourceAttrObject = columnNameMethod.invoke(tableRefAnnotationObject);
        Object sourceDictObject = dictCategoryNameMethod.invoke(tableRefAnnotationObject);
        Object displayColObject = displayColNameMethod.invoke(tableRefAnnotationObject);

        // 记录可用值
        String sourceEntity = null;
        String sourceAttr = null;
        String sourceDict = null;
        String sourceDisplayAttr = null;
        // 表引用优先，其次是字典
        if (null != sourceEntityObject && !"".equals(sourceEntityObject)
                && null != sourceAttrObject && null != displayColObject) {
            sourceEntity = (String) sourceEntityObject;
            sourceAttr = (String) sourceAttrObject;
            sourceDisplayAttr = (String) displayColObject;
        } else if (null != sourceDictObject) {
            sourceDict = (String) sourceDictObject;
        } else {
            // IllegalArgumentException is not among the exceptions caught in getSourceDto, so it
            // leaves execute and stops the whole scan.
            throw new IllegalArgumentException("TableRefInfo注解参数有误!");
        }

        // Only one of the two kinds of reference is filled in each result, and the first
        // constructor argument is always passed as null here.
        return new ColumnSource(null, sourceEntity, sourceAttr, sourceDisplayAttr, sourceDict);
    }
}
