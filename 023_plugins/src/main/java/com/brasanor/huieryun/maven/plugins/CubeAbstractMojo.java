/*
 * Base class for this plugin's Maven goals: it holds the project paths and resources injected by
 * Maven and routes execution through executeInner. execute prints the stack trace of any exception
 * a subclass throws, then wraps its message in a MojoExecutionException. It also offers checks for
 * whether the module builds a war or a Spring Boot fat jar. It defines a shared relative path for
 * the generation result file, which the generation goal writes under the output directory and the
 * removal goal reads back.
 */
package com.brasanor.huieryun.maven.plugins;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

public abstract class CubeAbstractMojo extends AbstractMojo {

    /**
     * Folder name placed beside the java source folder for migrated generated sources, so
     * src/main/java pairs with src/main/yx_gen.
     */
    public static final String YX_GENERATE_PATH = "yx_gen";
    /**
     * Starts with a separator so it can be appended straight to the output directory string; an
     * output directory of /p/target/classes gives
     * /p/target/classes/META-INF/generation/result.json on Unix.
     */
    protected String generationJavaResult = String.format(
            "%sMETA-INF%sgeneration%sresult.json", File.separator, File.separator, File.separator);

    @Parameter(defaultValue = "${project}")
    private MavenProject mavenProject;

    @Parameter(defaultValue = "${project.basedir}")
    private File basedir;

    /**
     * Held as a String rather than a File because subclasses build paths from it by string
     * concatenation and replacement.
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

    /**
     * Path to the classpath to use.
     */
    @Parameter(defaultValue = "${classPath}")
    private String classPath;

    @Deprecated
    @Parameter(property = "prjClassName", defaultValue = "org.springframework.core.env.Profiles")
    private String prjClassName;


    /**
     * 是否为主模块
     */
    @Parameter(property = "extension.main.module")
    protected Boolean mainModule = null;

    /**
     * Any exception from executeInner fails the build as a MojoExecutionException; only the
     * message is passed on, so the cause is visible only in the printed stack trace.
     */
    @Override
    public void execute() throws MojoExecutionException {
        try {
            executeInner();
        } catch (Exception e) {
            e.printStackTrace();
            throw new MojoExecutionException(e.getMessage());
        }
    }

    /**
     * Subclasses do their work here and may throw any of the listed checked exceptions, since
     * execute converts them all.
     */
    protected abstract void executeInner() throws MojoExecutionException, IOException, DependencyResolutionRequiredException, ClassNotFoundException, TemplateException;

    /**
     * True when the module is packaged as a war or builds with the Spring Boot Maven plugin.
     */
    protected boolean isExecutableTarget() {
        return isWar() || isFatjar();
    }

    /**
     * Counts build plugins whose group and artifact id match the Spring Boot Maven plugin,
     * ignoring case; only a count of exactly one returns true.
     */
    protected boolean isFatjar() {
        return getMavenProject().getPluginArtifacts().stream().filter(pat -> {
            return pat.getGroupId().equalsIgnoreCase("org.springframework.boot") && pat.getArtifactId().equalsIgnoreCase("spring-boot-maven-plugin");
        }).count() == 1;
    }
    /**
     * Compares the packaging ignoring case; a null packaging would throw here.
     */
    protected boolean isWar() {
        return getMavenProject().getPackaging().equalsIgnoreCase("war");
    }

    public MavenProject getMavenProject() {
        return mavenProject;
    }

    /**
     * Each setter returns this so configuration calls can be chained.
     */
    public CubeAbstractMojo setMavenProject(MavenProject mavenProject) {
        this.mavenProject = mavenProject;
        return this;
    }

    public File getBasedir() {
        return basedir;
    }

    public CubeAbstractMojo setBasedir(File basedir) {
        this.basedir = basedir;
        return this;
    }

    public File getSourceDir() {
        return sourceDir;
    }

    public CubeAbstractMojo setSourceDir(File sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public File getTestSourceDir() {
        return testSourceDir;
    }

    public CubeAbstractMojo setTestSourceDir(File testSourceDir) {
        this.testSourceDir = testSourceDir;
        return this;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public CubeAbstractMojo setResources(List<Resource> resources) {
        this.resources = resources;
        return this;
    }

    public List<Resource> getTestResources() {
        return testResources;
    }

    public CubeAbstractMojo setTestResources(List<Resource> testResources) {
        this.testResources = testResources;
        return this;
    }

    public String getClassPath() {
        return classPath;
    }

    public CubeAbstractMojo setClassPath(String classPath) {
        this.classPath = classPath;
        return this;
    }

    public String getPrjClassName() {
        return prjClassName;
    }

    public CubeAbstractMojo setPrjClassName(String prjClassName) {
        this.prjClassName = prjClassName;
        return this;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public CubeAbstractMojo setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
        return this;
    }
}
