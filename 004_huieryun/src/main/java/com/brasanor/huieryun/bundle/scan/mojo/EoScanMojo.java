/*
 * A Maven goal that loads all classes of the compile classpath through ClassUtil, keeps those
 * annotated with JPA @Table, and writes their table and column description as JSON into the build
 * output directory. execute filters the classes, then getEoVoInfo stamps the project coordinates
 * and collects one Eo per class from getEoInfo. getEoInfo in turn maps each @Column field through
 * getEoAttributeInfo. Beyond the columns, each Eo records the sharding column name from
 * ShardingColumn and the name of the field marked LogicColumn.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.annotation.LogicColumn;
import com.brasanor.annotation.ShardingColumn;
import com.brasanor.cube.utils.ReflectUtil;
import com.brasanor.eo.CamelToUnderline;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.EoVo;
import com.brasanor.huieryun.bundle.util.ClassUtil;
import com.brasanor.util.JacksonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.springframework.util.FileCopyUtils;

@Mojo(name = "gen-eo-json", requiresDependencyResolution = ResolutionScope.COMPILE, defaultPhase = LifecyclePhase.COMPILE)
public class EoScanMojo extends AbstractMojo {

    @Parameter(defaultValue = "${project.compileClasspathElements}", readonly = true, required = true)
    private List<String> classpathElements;

    @Parameter(defaultValue = "${project.groupId}", readonly = true)
    private String groupId;

    /**
     * Injected from the parent's artifactId; the MavenProject constructor sets it from the
     * project's own artifactId instead.
     */
    @Parameter(defaultValue = "${project.parent.artifactId}", readonly = true)
    private String artifactId;

    @Parameter(defaultValue = "${project.name}", readonly = true)
    private String name;

    @Parameter(defaultValue = "${project.version}", readonly = true)
    private String version;

    @Parameter(defaultValue = "${project.build.outputDirectory}", readonly = true)
    private String outputDirectory;

    private MavenProject mavenProject;

    private Log log;

    public EoScanMojo() {
    }

    /**
     * Fills the fields from a MavenProject outside Maven's injection; the checked
     * DependencyResolutionRequiredException is rethrown as a RuntimeException.
     */
    public EoScanMojo(MavenProject mavenProject, Log log) {
        if (null == this.classpathElements) {
            try {
                this.classpathElements = mavenProject.getCompileClasspathElements();
            } catch (DependencyResolutionRequiredException e) {
                throw new RuntimeException("获取CompileClasspathElements异常", e);
            }
        }
        this.outputDirectory = mavenProject.getBuild().getOutputDirectory();
        this.groupId = mavenProject.getGroupId();
        this.artifactId = mavenProject.getArtifactId();
        this.name = mavenProject.getName();
        this.version = mavenProject.getVersion();
        this.log = log;
        this.mavenProject = mavenProject;
    }

    @Override
    public void execute() {
        List<Class> eoClassList;
        List<Class> allClasses = ClassUtil.getAllClasses(this.classpathElements);

        List<Class> classList = new ArrayList<>();
        // Only classes with @Table go on, so getEoInfo's own @Table check never drops one of them
        // on this path.
        for(Class cl : allClasses) {
            Table table = (Table) cl.getAnnotation(Table.class);
            if(table != null) {
                classList.add(cl);
            }
        }
        eoClassList = classList;

        //构建eo信息
        EoVo eoVo = this.getEoVoInfo(eoClassList);
        this.getLog().info("扫描EO数量：" + eoVo.getEos().size());
        File file = new File(this.outputDirectory + File.separator + BundleConstants.RESOURCE_EO_LOCATION);
        File parentFile = file.getParentFile();
        // If the parent directory neither exists nor can be created, nothing is written and no
        // message is logged.
        if (parentFile.exists() || parentFile.mkdirs()) {
            try {
                // Written as UTF-8 bytes. A null JSON result fails with NullPointerException, and
                // an IOException is rethrown unchecked so the build stops.
                FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(eoVo)).getBytes(StandardCharsets.UTF_8), file);
            } catch (IOException e) {
                throw new UncheckedIOException("生成" + BundleConstants.RESOURCE_EO_LOCATION + "文件失败", e);
            }
            this.getLog().info("生成" + BundleConstants.RESOURCE_EO_LOCATION + "文件成功");
        }

    }

    /**
     * 扫描并构建对象信息
     *
     * @param classes
     * @return
     */
    private EoVo getEoVoInfo(List<Class> classes) {
        EoVo eoVo = new EoVo();
        eoVo.setGroupId(groupId);
        eoVo.setArtifactId(artifactId);
        eoVo.setVersion(version);

        List<EoVo.Eo> eoList = new ArrayList<>();
        for (Class eoClass : classes) {
            EoVo.Eo eo = getEoInfo(eoClass);
            if (null != eo) {
                eoList.add(eo);
            }
        }
        eoVo.setEos(eoList);

        return eoVo;
    }

    private EoVo.Eo getEoInfo(Class eoClass) {
        Table table = (Table) eoClass.getAnnotation(Table.class);
        if (null == table) {
            this.getLog().info(eoClass.getCanonicalName() + "缺少@Table注解");
            return null;
        }

        EoVo.Eo eo = new EoVo.Eo();
        eo.setCode(eoClass.getCanonicalName());
        // The table name is lowercased, e.g. @Table(name = "T_ORDER") gives t_order.
        eo.setName(table.name().toLowerCase());
        eo.setDescr(null);

        ShardingColumn shardingColumn = null;
        // 自定义实现
        if (eoClass.isAnnotationPresent(ShardingColumn.class)) {
            shardingColumn = (ShardingColumn) eoClass.getAnnotation(ShardingColumn.class);
            eo.setShardingColumnName(shardingColumn.name());
        } else {
            Class<?> superClass = eoClass.getSuperclass();
            // 底层实现
            if (superClass.getSimpleName().contains("Std") && superClass.getSimpleName().contains("Eo")) {
                shardingColumn = superClass.getAnnotation(ShardingColumn.class);
                if (null != shardingColumn) {
                    eo.setShardingColumnName(shardingColumn.name());
                }
            }
        }

        // Fields without @Column are skipped, and when two fields map to the same column code only
        // the first one from ReflectUtil.getAllFields is kept.
        Set<String> columnSet = new HashSet<>();
        List<Field> fields = ReflectUtil.getAllFields(eoClass);
        List<EoVo.Eo.EoAttribute> eoAttributeList = new ArrayList<>();
        for (Field field : fields) {
            EoVo.Eo.EoAttribute column = getEoAttributeInfo(field);
            if (null == column || columnSet.contains(column.getCode())) {
                continue;
            }
            eoAttributeList.add(column);
            columnSet.add(column.getCode());

            // The first kept field carrying @LogicColumn sets the name, taken from the annotation
            // or else the Java field name, not the column code. A @LogicColumn field without
            // @Column never reaches this check.
            if(StringUtils.isBlank(eo.getLogicColumnName())&&field.isAnnotationPresent(LogicColumn.class)) {
                LogicColumn logicColumn=field.getAnnotation(LogicColumn.class);
                if(StringUtils.isNotBlank(logicColumn.name())) {
                    eo.setLogicColumnName(logicColumn.name());
                } else {
                    eo.setLogicColumnName(field.getName());
                }
            }
        }
        eo.setAttributes(eoAttributeList);

        return eo;
    }

    private EoVo.Eo.EoAttribute getEoAttributeInfo(Field field) {
        if (null == field) {
            return null;
        }

        EoVo.Eo.EoAttribute eoAttribute = new EoVo.Eo.EoAttribute();
        Column column = field.getAnnotation(Column.class);
        if (null == column) {
            return null;
        }
        // Code is the explicit @Column name, or else the field name run through CamelToUnderline.
        if (StringUtils.isNotBlank(column.name())) {
            eoAttribute.setCode(column.name());
        } else {
            eoAttribute.setCode(CamelToUnderline.camelToUnderline(field.getName()));
        }
        eoAttribute.setName(null);
        // Simple type name, e.g. Long or String. Length is set only for String fields and comes
        // from @Column's length, which JPA defaults to 255.
        eoAttribute.setDataType(field.getType().getSimpleName());
        if (String.class.equals(field.getType())) {
            eoAttribute.setLength(column.length());
        }
        // Flags are stored as 1 or 0: nullable follows @Column.nullable, and primary key follows
        // the presence of @Id.
        eoAttribute.setIsNullable(column.nullable() ? 1 : 0);

        if (field.isAnnotationPresent(Id.class)) {
            eoAttribute.setIsPk(1);
        } else {
            eoAttribute.setIsPk(0);
        }
        return eoAttribute;
    }



}
