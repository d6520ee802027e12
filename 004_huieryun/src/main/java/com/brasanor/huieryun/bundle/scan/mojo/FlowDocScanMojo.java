/*
 * Scans the project's compile classpath directories for concrete classes that implement
 * IFlowEntity and writes one JSON file that describes them as flow documents. execute adds every
 * classpath entry to the default class loader, loads the classes found under each directory entry,
 * builds one FlowDoc per matching class by instantiating it for its entity name and status
 * description, and hands the result to writeFile. execute must run before writeFile, because it
 * sets outputDirectory, the base of the written path. A separate static helper reads a
 * bundle.domain value from application.yml with the shared YAML mapper.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.FlowDocDto;
import com.brasanor.huieryun.bundle.util.ConfigUtils;
import com.brasanor.huieryun.flow.IFlowEntity;
import com.brasanor.util.JacksonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.ClassUtils;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;

/**
 * @Description: 流程实体元数据文件扫描
 */
public class FlowDocScanMojo extends AbstractMojo {
    /**
     * Shared, static YAML reader used to parse application.yml into a Jackson tree.
     */
    public static final YAMLMapper yamlMapper = new YAMLMapper();
    /**
     * maven-plugin api里的日志对象
     */
    private Log log;

    /**
     * 打包输出的文件夹
     **/
    private String outputDirectory;

    /**
     * maven 项目对象
     */
    private MavenProject mavenProject;

    public FlowDocScanMojo(MavenProject mavenProject, Log log) {
        this.log = log;
        this.mavenProject = mavenProject;
    }


    /**
     * 读取application.yml文件中的领域编码
     *
     * @param classLoader 用于加载application.yml的类加载器
     * @return 领域编码
     */
    private static String getDomainFromApplicationYml(URLClassLoader classLoader) throws IOException {
        // try-with-resources closes the stream on every path, including the RuntimeExceptions
        // thrown below.
        try (final InputStream resourceAsStream = classLoader.getResourceAsStream("application.yml")) {
            if (resourceAsStream == null) {
                throw new RuntimeException("功能包基本信息没定义:" + "application.yml" + "文件不存在");
            }
            JsonNode jsonNode = yamlMapper.readTree(resourceAsStream);
            // path never returns null: a missing key yields a MissingNode, which is checked here.
            final JsonNode bundleJsonNode = jsonNode.path("bundle");
            if (bundleJsonNode instanceof MissingNode) {
                throw new RuntimeException("功能包基本信息没定义:" + "application.yml" + "文件bundle节点配置不存在");
            }
            // asText on a missing domain key gives an empty string, which the hasText check
            // rejects; for "bundle: domain: order" the result is "order".
            final String domain = bundleJsonNode.path("domain").asText();
            if (!StringUtils.hasText(domain)) {
                throw new RuntimeException("请先在application.yml文件配置领域编码bundle.domain");
            }
            return domain;
        }

    }

    /**
     * Failure to resolve the compile classpath is rethrown unchecked, whereas errors inside the
     * later try block are only logged and no file is written.
     */
    public void execute() throws MojoExecutionException, MojoFailureException {
        log = this.getLog();
        List<String> compileClasspathElements;
        try {
            compileClasspathElements = mavenProject.getCompileClasspathElements();
        } catch (DependencyResolutionRequiredException e) {
            throw new RuntimeException("获取CompileClasspathElements异常", e);
        }
        // 获取项目配置target/classes
        this.outputDirectory = mavenProject.getBuild().getOutputDirectory();
        // 获取配置的groupId
        String groupId = mavenProject.getGroupId();
        // 获取配置的parent artifactId,取上层模块所以通过此方式获取
        String artifactId = mavenProject.getParent().getArtifactId();
        // 获取配置的版本号
        String version = mavenProject.getVersion();
        try {
            // The cast requires the default class loader to be a URLClassLoader; otherwise a
            // ClassCastException reaches the catch below and is only logged.
            final URLClassLoader classLoader = Objects.requireNonNull((URLClassLoader) ClassUtils.getDefaultClassLoader(), "类加载器为空");
            // 把路径加入类加载器
            compileClasspathElements.forEach(path -> ConfigUtils.addURLToClassLoad(classLoader, path));
            // Every doc uses the fixed domain "all", so a class com.x.OrderFlow gets the code
            // "all.com.x.OrderFlow".
            final String domain = "all";
            List<FlowDocDto.FlowDoc> flowDocs = compileClasspathElements.stream()
                    .filter(classpath -> new File(classpath).isDirectory())
                    .flatMap(classpath -> {
                        File classpathFile = new File(classpath);
                        return ConfigUtils.getClasses(classpathFile.getAbsolutePath().length(), classpathFile, classLoader).stream();
                    })
                    .filter(clazz -> !Modifier.isAbstract(clazz.getModifiers()) && !clazz.isInterface() && IFlowEntity.class.isAssignableFrom(clazz))
                    .map(clazz -> {
                        FlowDocDto.FlowDoc doc = new FlowDocDto.FlowDoc();
                        doc.setDomain(domain);
                        doc.setCode(domain + "." + clazz.getName());
                        try {
                            // Needs an accessible no-argument constructor; only the two caught
                            // exceptions leave the doc in the list without name and status
                            // description, and anything else thrown by the constructor aborts the
                            // whole file.
                            final IFlowEntity flowEntity = (IFlowEntity) clazz.newInstance();
                            doc.setName(flowEntity.getEntityName());
                            doc.setStatusPropDesc(flowEntity.getStatusDesc());
                        } catch (InstantiationException | IllegalAccessException e) {
                            log.error("初始化流程实体转换异常：", e);
                        }
                        return doc;
                    })
                    .collect(Collectors.toList());
            FlowDocDto dto = new FlowDocDto();
            dto.setGroupId(groupId);
            dto.setArtifactId(artifactId);
            dto.setVersion(version);
            dto.setFlowDocs(flowDocs);
            writeFile(dto, BundleConstants.FLOW_DOC_LOCATION);
        } catch (Exception e) {
            log.error("生成" + BundleConstants.FLOW_DOC_LOCATION + "文件失败", e);
        }
    }

    /**
     * Resolves filepath under outputDirectory and creates missing parent directories; if they
     * cannot be created it logs and returns without writing or throwing.
     */
    public void writeFile(Object obj, String filepath) throws IOException {
        File file = new File(this.outputDirectory + File.separator + filepath);

        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                log.error("创建目录失败:" + parentFile.getAbsolutePath());
                return;
            }
        }
        // Overwrites any existing file with the UTF-8 JSON; a null result from JacksonUtil.toJson
        // throws NullPointerException.
        FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(obj)).getBytes(StandardCharsets.UTF_8), file);
        log.info("生成" + file + "文件成功");
    }
}
