/*
 * Scans the project's compile classpath directories for methods annotated with ActionNode or
 * ConvertNode and writes their descriptions to one JSON file. execute adds every classpath entry
 * to the default class loader, loads the concrete classes found under each directory entry, walks
 * each class's methods with Spring's ReflectionUtils and fills two lists, one for action nodes and
 * one for convert nodes, which writeFile then serializes together with the project coordinates.
 * execute must run before writeFile, because it sets outputDirectory, the base of the written
 * path.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.FlowNodeDto;
import com.brasanor.huieryun.bundle.util.ConfigUtils;
import com.brasanor.huieryun.flow.annotation.ActionNode;
import com.brasanor.huieryun.flow.annotation.ConvertNode;
import com.brasanor.util.JacksonUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
import org.springframework.util.CollectionUtils;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.ReflectionUtils;

/**
 * @Description: 流程节点实体文件扫描
 */
public class FlowNodeScanMojo extends AbstractMojo {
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

    public FlowNodeScanMojo(MavenProject mavenProject, Log log) {
        this.log = log;
        this.mavenProject = mavenProject;
    }

    public void execute() throws MojoExecutionException, MojoFailureException {
        log = this.getLog();
        List<String> compileClasspathElements;
        try {
            // A failed classpath resolution is rethrown unchecked; errors inside the later try
            // block are only logged.
            compileClasspathElements = mavenProject.getCompileClasspathElements();
        } catch (DependencyResolutionRequiredException e) {
            throw new RuntimeException("获取CompileClasspathElements异常", e);
        }
        // 获取项目配置target/classes
        this.outputDirectory = mavenProject.getBuild().getOutputDirectory();
        // 获取配置的groupId
        String groupId = mavenProject.getGroupId();
        // 获取配置的artifactId
        String artifactId = mavenProject.getArtifactId();
        // 获取配置的版本号
        String version = mavenProject.getVersion();
        try {
            // The cast requires a URLClassLoader; any other loader causes a ClassCastException
            // that the outer catch only logs.
            final URLClassLoader classLoader = Objects.requireNonNull((URLClassLoader) ClassUtils.getDefaultClassLoader(), "类加载器为空");
            // 把路径加入类加载器
            compileClasspathElements.forEach(path -> ConfigUtils.addURLToClassLoad(classLoader, path));
            // Prefix for every action node's docType, giving for example "all.com.x.Order".
            final String domain = "all";
            List<Class<?>> classes = compileClasspathElements.stream()
                    .filter(classpath -> new File(classpath).isDirectory())
                    .flatMap(classpath -> {
                        File classpathFile = new File(classpath);
                        return ConfigUtils.getClasses(classpathFile.getAbsolutePath().length(), classpathFile, classLoader).stream();
                    })
                    // 过滤掉抽象类和接口
                    .filter(clazz -> !Modifier.isAbstract(clazz.getModifiers()) && !clazz.isInterface())
                    .collect(Collectors.toList());
            // With no concrete classes nothing is written, not even an empty file.
            if (CollectionUtils.isEmpty(classes)) {
                return;
            }
            // Linked lists keep nodes in discovery order: class by class, and within a class in
            // the order doWithMethods visits methods.
            List<FlowNodeDto.FlowNode> actionNodes = Lists.newLinkedList();
            List<FlowNodeDto.ConvertNode> convertNodes = Lists.newLinkedList();
            classes.forEach(clazz -> {
                // doWithMethods also visits inherited and interface methods, so an annotated
                // method in a superclass is reported once for every scanned concrete subclass,
                // each time with the declaring class in its code.
                ReflectionUtils.doWithMethods(clazz, method -> {
                    final ActionNode annotation = method.getAnnotation(ActionNode.class);
                    FlowNodeDto.FlowNode node = new FlowNodeDto.FlowNode();
                    // Code joins declaring class and method, e.g. "com.x.OrderNodes#approve";
                    // overloaded methods of one class get the same code.
                    node.setCode(method.getDeclaringClass().getCanonicalName() + "#" + method.getName());
                    node.setDocType(domain + "." + annotation.entity().getName());
                    node.setName(annotation.name());
                    // The annotated method must take at least one parameter; with none, the index
                    // fails, the exception reaches the outer catch and no file is written. Generic
                    // types keep their arguments, e.g. "java.util.List<java.lang.String>".
                    node.setInputCode(method.getGenericParameterTypes()[0].getTypeName());
                    node.setOutputCode(method.getGenericReturnType().getTypeName());
                    final List<FlowNodeDto.FlowNode.Result> results = Arrays.stream(annotation.results()).map(r -> {
                        FlowNodeDto.FlowNode.Result result = new FlowNodeDto.FlowNode.Result();
                        result.setCode(r.code());
                        result.setDesc(r.desc());
                        // Both desc and name take the annotation's desc value.
                        result.setName(r.desc());
                        result.setCall(r.call());
                        return result;
                    }).collect(Collectors.toList());
                    node.setResults(results);
                    actionNodes.add(node);
                }, method -> method.isAnnotationPresent(ActionNode.class));
                // Second pass over the same class with its own filter, so a method carrying both
                // annotations yields an action node and a convert node.
                ReflectionUtils.doWithMethods(clazz, method -> {
                    final ConvertNode annotation = method.getAnnotation(ConvertNode.class);
                    FlowNodeDto.ConvertNode node = new FlowNodeDto.ConvertNode();
                    node.setCode(method.getDeclaringClass().getCanonicalName() + "#" + method.getName());
                    node.setName(annotation.name());
                    node.setInputCode(method.getGenericParameterTypes()[0].getTypeName());
                    node.setOutputCode(method.getGenericReturnType().getTypeName());
                    convertNodes.add(node);
                }, method -> method.isAnnotationPresent(ConvertNode.class));
            });
            FlowNodeDto dto = new FlowNodeDto();
            dto.setGroupId(groupId);
            dto.setArtifactId(artifactId);
            dto.setVersion(version);
            dto.setFlowNodes(actionNodes);
            dto.setConvertNodes(convertNodes);
            writeFile(dto, BundleConstants.FLOW_NODE_LOCATION);
        } catch (Exception e) {
            log.error("生成" + BundleConstants.FLOW_NODE_LOCATION + "文件失败", e);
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
        // Overwrites any existing file with the UTF-8 JSON; a null serialization result throws
        // NullPointerException, which the caller logs.
        FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(obj)).getBytes(StandardCharsets.UTF_8), file);
        log.info("生成" + file + "文件成功");
    }
}
