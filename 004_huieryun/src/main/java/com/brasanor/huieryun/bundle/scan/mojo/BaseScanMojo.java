/*
 * Base for build-time scanners that read a Maven project's compiled classes and write JSON
 * descriptors into its output directory. The constructor captures the compile classpath, the
 * output directory and the project coordinates, including the parent's artifactId, so a project
 * without a parent fails at construction. Subclasses implement execute; BizScanMojo's version
 * calls getModuleClasses and then writeFile.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.huieryun.bundle.util.ConfigUtils;
import com.brasanor.util.JacksonUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.ClassUtils;
import org.springframework.util.FileCopyUtils;

public abstract class BaseScanMojo {

    protected final MavenProject mavenProject;
    protected final Log log;

    protected List<String> compileClasspathElements;
    protected String outputDirectory;
    protected String groupId;
    protected String artifactId;
    protected String parentArtifactId;
    protected String version;

    public BaseScanMojo(MavenProject mavenProject, Log log) {
        this.mavenProject = mavenProject;
        this.log = log;
        try {
            this.compileClasspathElements = mavenProject.getCompileClasspathElements();
        } catch (DependencyResolutionRequiredException e) {
            // The compile classpath needs resolved dependencies; without them, construction fails
            // with an unchecked exception.
            throw new RuntimeException("获取CompileClasspathElements异常", e);
        }
        this.outputDirectory = mavenProject.getBuild().getOutputDirectory();
        this.groupId = mavenProject.getGroupId();
        this.artifactId = mavenProject.getArtifactId();
        this.parentArtifactId = mavenProject.getParent().getArtifactId();
        this.version = mavenProject.getVersion();
    }

    /**
     * 获取项目中所有的类
     *
     * @return List<Class < ?>> 项目所有的类
     */
    public List<Class<?>> getModuleClasses() {
        // The default class loader must be a URLClassLoader, because every classpath entry, jars
        // included, is added to it before any class is loaded.
        URLClassLoader classLoader = (URLClassLoader) Objects.requireNonNull(ClassUtils.getDefaultClassLoader(), "类加载器为空");
        compileClasspathElements.forEach(e -> ConfigUtils.addURLToClassLoad(classLoader, e));
        // Only directory entries of the classpath are scanned for classes. Jar entries are only
        // added to the loader, so the scanned classes can resolve the types they reference.
        return compileClasspathElements.stream().filter(classpath -> new File(classpath).isDirectory()).flatMap(classpath -> ConfigUtils.getClasses(new File(classpath).getAbsolutePath().length(),
                new File(classpath), classLoader).stream()).collect(Collectors.toList());
    }

    public abstract void execute();

    public void writeFile(Object obj, String filepath) throws IOException {
        File file = new File(outputDirectory + File.separator + filepath);
        File parentFile = file.getParentFile();
        // If the parent directory cannot be created, the error is logged and the file is skipped
        // without throwing, so the caller sees no failure.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            log.error("创建目录失败:" + parentFile.getAbsolutePath());
        } else {
            // Serializes the object with JacksonUtil and overwrites the file with its UTF-8 bytes;
            // a null JSON result throws.
            FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(obj)).getBytes(StandardCharsets.UTF_8), file);
            log.info("生成" + filepath + "文件成功");
        }
    }
}
