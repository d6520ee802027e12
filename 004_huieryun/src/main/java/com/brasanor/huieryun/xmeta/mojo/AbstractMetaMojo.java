/*
 * Base class for the plugin's goals. Maven fills the annotated fields with the current project,
 * session, build directories, resources and class path, and subclasses read them through the
 * getters. The setters return this, so values can also be set by hand and chained. execute runs
 * the subclass's executeInner and turns any exception it throws into a MojoExecutionException.
 * Path constants come from MetaConsts.
 */
package com.brasanor.huieryun.xmeta.mojo;

import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;
import com.brasanor.huieryun.xmeta.util.LogUtil;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

public abstract class AbstractMetaMojo extends AbstractMojo implements MetaConsts {
    /**
     * Starts with the separator, so it can be appended straight onto a directory path string
     * without adding one.
     */
    protected String generationJavaResult = FS + "META-INF" + FS +
            "generation" + FS + "result.json";
    @Parameter(defaultValue = "${project}")
    protected MavenProject mavenProject;
    @Parameter(defaultValue = "${session}")
    protected MavenSession mavenSession;

    @Parameter(defaultValue = "${project.basedir}")
    private File basedir;

    /**
     * Kept as a String rather than a File because subclasses join it with other path pieces by
     * string concatenation.
     */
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

    @Parameter(defaultValue = "${classPath}")
    private String classPath;

    /**
     * 项目类名
     */
    @Deprecated
    @Parameter(property = "prjClassName", defaultValue = "org.springframework.core.env.Profiles")
    private String prjClassName;

    /**
     * 是否为主模块
     */
    @Parameter(property = "extension.main.module")
    protected Boolean mainModule = null;

    /**
     * Single entry point Maven calls; subclasses put their work in executeInner rather than
     * overriding this.
     */
    @Override
    public void execute() throws MojoExecutionException {
        try {
            // LogUtil receives this mojo's log only after executeInner returns normally, and it is
            // not set at all when executeInner throws.
            executeInner();
            LogUtil.setLog(getLog());
        } catch (Exception e) {
            // The stack trace is printed to standard error because the rethrown exception carries
            // only the message and not the cause.
            e.printStackTrace();
            throw new MojoExecutionException(e.getMessage());
        }
    }

    /**
     * Any of these checked exceptions, or any runtime exception, reaches Maven as a
     * MojoExecutionException through execute.
     */
    protected abstract void executeInner() throws MojoExecutionException, IOException, DependencyResolutionRequiredException, ClassNotFoundException, TemplateException;

    public MavenProject getMavenProject() {
        return mavenProject;
    }

    /**
     * Each setter returns this, so several values can be set in one chained expression, for
     * example when building the mojo outside Maven.
     */
    public AbstractMetaMojo setMavenProject(MavenProject mavenProject) {
        this.mavenProject = mavenProject;
        return this;
    }

    public File getBasedir() {
        return basedir;
    }

    public AbstractMetaMojo setBasedir(File basedir) {
        this.basedir = basedir;
        return this;
    }

    public File getSourceDir() {
        return sourceDir;
    }

    public AbstractMetaMojo setSourceDir(File sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public File getTestSourceDir() {
        return testSourceDir;
    }

    public AbstractMetaMojo setTestSourceDir(File testSourceDir) {
        this.testSourceDir = testSourceDir;
        return this;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public AbstractMetaMojo setResources(List<Resource> resources) {
        this.resources = resources;
        return this;
    }

    public List<Resource> getTestResources() {
        return testResources;
    }

    public AbstractMetaMojo setTestResources(List<Resource> testResources) {
        this.testResources = testResources;
        return this;
    }

    public String getClassPath() {
        return classPath;
    }

    public AbstractMetaMojo setClassPath(String classPath) {
        this.classPath = classPath;
        return this;
    }

    public String getPrjClassName() {
        return prjClassName;
    }

    public AbstractMetaMojo setPrjClassName(String prjClassName) {
        this.prjClassName = prjClassName;
        return this;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public AbstractMetaMojo setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
        return this;
    }

    /**
     * True when ModuleUtils classes the injected project as either a war or a fat jar.
     */
    public boolean isExecutableTarget() {
        return isWar() || isFatjar();
    }

    public boolean isFatjar() {
        return ModuleUtils.isFatjar(getMavenProject());
    }

    public boolean isWar() {
        return ModuleUtils.isWar(getMavenProject());
    }
}
