/*
 * Provides the base for this plugin's goals. Maven injects the project model and the parameter
 * fields, then execute builds a class loader over the module's compile classpath and hands control
 * to the subclass hook executeComplement. Any failure along the way is wrapped in a
 * MojoExecutionException. The protected helpers read the same model to find the compiled output,
 * to find Java sources that mention a given annotation, and to tell whether the module is packaged
 * as a war or through the Spring Boot plugin.
 */
package com.brasanor.huieryun.bundle;

import com.brasanor.huieryun.bundle.util.ConfigUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.springframework.util.ClassUtils;

/**
 * Cube拓展插件
 */
public abstract class AbstractCubeMojo extends AbstractMojo {

    /**
     * maven模块项目
     */
    @Parameter(defaultValue = "${project}", readonly = true, required = true)
    protected MavenProject mvnProject;

    @Parameter(defaultValue = "${project.basedir}")
    private File basedir;

    @Parameter(defaultValue = "${project.build.outputDirectory}", readonly = true)
    private String outputDirectory;

    @Parameter(defaultValue = "${project.build.sourceDirectory}")
    private File sourceDir;

    @Parameter(defaultValue = "${project.build.testSourceDirectory}")
    private File testSourceDir;

    @Parameter(defaultValue = "${project.resources}")
    private List<Resource> resources;

    @Parameter(defaultValue = "${project.testResources}")
    private List<Resource> testResources;

    @Parameter(defaultValue = "${project.compileClasspathElements}", readonly = true, required = true)
    protected List<String> compileClasspathElements;

    @Parameter(defaultValue = "${classPath}")
    private String classPath;

    /**
     * 是否是主模块
     */
    @Parameter(property = "extension.main.module")
    protected Boolean mainModule = null;

    @Component
    protected PluginDescriptor descriptor;

    /**
     * Set in execute before executeComplement runs, and null until then, so subclasses can rely on
     * it only inside the hook.
     */
    protected URLClassLoader classLoader;

    /**
     * Charset used when scanFilesWithAnnotation reads source files.
     */
    protected Charset CHARSET_DEF = StandardCharsets.UTF_8;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        try {
            // The default loader must be a URLClassLoader, or this cast fails. A null loader fails
            // here with the given message. Both failures end in the catch below.
            classLoader = Objects.requireNonNull((URLClassLoader) ClassUtils.getDefaultClassLoader(), "类加载器为空");

            // Each compile classpath entry is passed, with the shared loader, to
            // ConfigUtils.addURLToClassLoad, and all of them are processed before the hook runs.
            compileClasspathElements.forEach(path -> {
                ConfigUtils.addURLToClassLoad(classLoader, path);
            });

            executeComplement();

        } catch (Exception e) {
            // Any failure, including one thrown from executeComplement, reaches Maven as an
            // execution error that keeps the original message and cause.
            throw new MojoExecutionException(e.getMessage(), e);
        }
    }


    /**
     * 执行具体的补充动作
     *
     * @throws Exception 反射可能出现的异常
     */
    protected abstract void executeComplement() throws Exception;

    protected String getOutputDirectory() {
        // Reads the path from the live build model rather than from the injected outputDirectory
        // field.
        return mvnProject.getBuild().getOutputDirectory();
    }


    /**
     * Returns the Java sources under the compile source roots whose text contains either the
     * annotation's canonical name or a wildcard import of its package, such as
     * com.brasanor.huieryun.meta.annotation.* for XmetaObject. The match is a plain substring test
     * over the whole file, so a file that names the annotation only by its simple name, without
     * either text, is not returned. The Set keeps each file once.
     */
    protected Set<File> scanFilesWithAnnotation(Class targetAnnotationClass) throws IOException {
        Set<File> sourceCodeFiles = new HashSet<>();
        List compileSourceRoots = mvnProject.getCompileSourceRoots();
        List<File> dirs = new ArrayList<>();
        // Turns every compile source root path into a File; the loop body is empty because the add
        // happens in the update clause.
        for (Iterator key = compileSourceRoots.iterator(); key.hasNext(); dirs.add(new File((String) key.next())))
            ;

        Iterator it = dirs.iterator();
        while (it.hasNext()) {
            File dir = (File) it.next();
            Collection<File> files;
            // Directories are searched recursively for .java files, an existing plain-file root is
            // checked as it is, and a root that does not exist is skipped.
            if (dir.isDirectory()) {
                files = FileUtils.listFiles(dir, new String[]{"java"}, true);
            } else {
                if (!dir.exists()) {
                    continue;
                }
                files = Collections.singletonList(dir);
            }

            for (File file : files) {
                String content = FileUtils.readFileToString(file, CHARSET_DEF);

                boolean putIn = false;
                if (content.contains(targetAnnotationClass.getCanonicalName())) {
                    putIn = true;
                } else if (content.contains(targetAnnotationClass.getPackage().getName() + ".*")) {
                    putIn = true;
                }
                if (putIn) {
                    sourceCodeFiles.add(file);
                }
            }
        }
        return sourceCodeFiles;
    }


    protected boolean isExecutableTarget() {
        return isWar() || isFatjar();
    }

    protected boolean isFatjar() {
        // Counts the plugin artifacts whose group and artifact ids match the Spring Boot Maven
        // plugin, ignoring case; the result is true only when exactly one matches.
        return mvnProject.getPluginArtifacts().stream().filter(pat -> {
            return pat.getGroupId().equalsIgnoreCase("org.springframework.boot") && pat.getArtifactId().equalsIgnoreCase("spring-boot-maven-plugin");
        }).count() == 1;
    }

    protected boolean isWar() {
        // Compares the packaging ignoring case, so WAR also counts.
        return mvnProject.getPackaging().equalsIgnoreCase("war");
    }

    public File getBasedir() {
        return basedir;
    }

    public AbstractCubeMojo setBasedir(File basedir) {
        this.basedir = basedir;
        return this;
    }

    public File getSourceDir() {
        return sourceDir;
    }

    public AbstractCubeMojo setSourceDir(File sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public File getTestSourceDir() {
        return testSourceDir;
    }

    public AbstractCubeMojo setTestSourceDir(File testSourceDir) {
        this.testSourceDir = testSourceDir;
        return this;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public AbstractCubeMojo setResources(List<Resource> resources) {
        this.resources = resources;
        return this;
    }

    public List<Resource> getTestResources() {
        return testResources;
    }

    public AbstractCubeMojo setTestResources(List<Resource> testResources) {
        this.testResources = testResources;
        return this;
    }

    public String getClassPath() {
        return classPath;
    }

    public AbstractCubeMojo setClassPath(String classPath) {
        this.classPath = classPath;
        return this;
    }

}
