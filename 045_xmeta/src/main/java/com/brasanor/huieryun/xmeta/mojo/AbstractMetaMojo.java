/*
 * Base class for this plugin's Maven goals: Maven injects the build parameters into the fields,
 * execute delegates to the subclass's executeInner, and helper methods locate the project root and
 * register generated-source folders. The root folder, root project, its artifact id and the
 * main-module flag are each computed on first use and cached in fields, so they reflect the
 * project as it was at that first call. Implementing MetaConsts makes its path constants usable
 * here by their simple names.
 */
package com.brasanor.huieryun.xmeta.mojo;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;
import com.brasanor.huieryun.xmeta.util.LogUtil;
import com.brasanor.huieryun.xmeta.util.MvnPrjUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

public abstract class AbstractMetaMojo extends AbstractMojo implements MetaConsts {

    /**
     * Resolves to a path that starts with the separator, for example
     * "/META-INF/generation/result.json" on Unix.
     */
    protected String generationJavaResult = String.format("%sMETA-INF%sgeneration%sresult.json", File.separator,
        File.separator, File.separator);

    @Parameter(defaultValue = "${do.generator.enabled}")
    protected boolean genDoJavaEnabled = false;

    @Parameter(defaultValue = "${projectCode}")
    protected String projectCode;

    @Parameter(defaultValue = "${project}")
    protected MavenProject mavenProject;

    @Parameter(defaultValue = "${session}")
    protected MavenSession mavenSession;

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

    @Parameter(defaultValue = "${classPath}")
    private String classPath;

    @Deprecated
    @Parameter(property = "prjClassName", defaultValue = "org.springframework.core.env.Profiles")
    private String prjClassName;

    /**
     * Stays null unless the property is set, and readMainModule then falls back to detection, so
     * an explicit value always wins.
     */
    @Parameter(property = "extension.main.module")
    protected Boolean mainModule = null;

    @Component
    protected PluginDescriptor descriptor;

    protected String prjRootDir;
    protected String prjRootArtifactId;
    protected MavenProject rootPrj;

    /**
     * A module whose folder name starts with its parent folder's name counts as a child, so the
     * parent is the root: /w/shop/shop-api gives /w/shop, while /w/app under /w stays /w/app.
     */
    protected String readPrjRootFolder() {
        if (prjRootDir == null) {

            File basedir = mavenProject.getBasedir();
            File parent = basedir.getParentFile();

            if (basedir.getName().startsWith(parent.getName())) {
                prjRootDir = parent.getAbsolutePath();

            } else {
                prjRootDir = basedir.getAbsolutePath();
            }
        }
        return prjRootDir;
    }

    protected String readPrjRootArtifactId() {
        if (prjRootArtifactId == null) {
            // Comes from readRootPrj, so it is the main module's own artifact id or its parent
            // project's.
            prjRootArtifactId = readRootPrj().getArtifactId();
        }
        return prjRootArtifactId;
    }

    protected MavenProject readRootPrj() {
        if (this.rootPrj == null) {
            // A main module is its own root, and any other module takes its Maven parent project.
            this.rootPrj = readMainModule() ? mavenProject : mavenProject.getParent();
        }
        return rootPrj;
    }

    protected boolean readMainModule() {
        if (this.mainModule == null) {
            // Detection runs only when the extension.main.module property was not given, and the
            // result is stored back into mainModule.
            this.mainModule = MvnPrjUtil.isRootModule(mavenProject);
        }
        return this.mainModule;
    }


    @Override
    public void execute() throws MojoExecutionException {
        // Any failure is logged with its stack trace first, because the MojoExecutionException
        // built below carries only the message and not the cause.
        try {
            executeInner();
        } catch (Exception e) {
            LogUtil.error("", e);
            throw new MojoExecutionException(e.getMessage());
        }
    }

    protected abstract void executeInner() throws Exception;

    public MavenProject getMavenProject() {
        return mavenProject;
    }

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
     * True for war packaging or a fat jar, as ModuleUtils decides from the current project.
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

    /**
     * Registers generated source folders as compile source roots. In non-packaging builds not
     * started under a sub folder, a business module that sits under a sub folder also gets its
     * sibling API module's xmeta_gen folder, and the module's own folder is always added last.
     */
    protected void addSourceRoot() {
        // 非打包构建时，才判断是否是sub 模块
        if (!isPackaging()) {
            // 当前构建是否在 sub 的基础上进行构建
            boolean sessionUnderSub = ModuleUtils.isCubeSessionUnderSub(mavenSession);

            if (!sessionUnderSub) {
                // 业务模块位于 sub 下时，同时添加同级 api 模块的生成源码目录
                boolean isBizModule = ModuleUtils.isModuleType(getMavenProject(), ModuleType.BIZ);
                if (isBizModule) {
                    Pair<Boolean, String> subCheckResult = ModuleUtils.isCurModuleUnderSub(getMavenProject());
                    boolean isSubModule = subCheckResult.getLeft();
                    if (isSubModule) {
                        // The API module's folder is resolved under the parent project's base
                        // directory, as <parent>/<api-module>/src/main/xmeta_gen.
                        String apiModuleName = ModuleUtils.getChildModuleName(getMavenProject().getParent(), ModuleType.API);
                        String xgenDirInApi = getMavenProject().getParent().getBasedir()
                                + FS
                                + apiModuleName
                                + FS
                                + XMETA_GEN_ROOT;

                        appendSourceRoot(xgenDirInApi);

                    } else {
                        getLog().debug("working under direct module");
                    }
                }
            }
        }

        // 当前模块的生成源码目录
        String baseDir = getMavenProject().getBasedir().getPath();
        appendSourceRoot(baseDir + FS + XMETA_GEN_ROOT);
    }

    /**
     * Maven receives the absolute path, so relative input is resolved against the current working
     * directory.
     */
    private void appendSourceRoot(String baseDir) {
        File file = new File(baseDir);
        getMavenProject().addCompileSourceRoot(file.getAbsolutePath());
        if (getLog().isInfoEnabled()) {
            getLog().info("Source directory: " + file.getPath() + " added.");
        }
    }

    /**
     * 判断 session 构建是否是 packaging 动作
     */
    protected boolean isPackaging() {
        // Matches explicit goal names only: "mvn clean install" counts as packaging, while "mvn
        // compile" does not.
        List<String> goals = mavenSession.getGoals();
        return goals.contains("package") || goals.contains("verify") || goals.contains("install") || goals.contains("deploy");
    }
}
