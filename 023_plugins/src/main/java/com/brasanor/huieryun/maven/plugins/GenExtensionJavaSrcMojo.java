/*
 * Maven goal that generates Java sources from extension definitions found among the project's
 * classes and selected dependency jars. executeInner loads a FreeMarker template from the plugin's
 * own classpath and resets the shared GenerationResult. It then builds a class loader over the
 * runtime classpath plus the filtered dependency jars, recording each jar's path, and scans those
 * jars for classes. Each collected definition is rendered into a .java file whose location depends
 * on keepSrc4view or the artifact id suffix. That path is recorded either as a yx_gen file or as a
 * file to delete. The result is finally written as JSON under the output directory for the removal
 * goal to read.
 */
package com.brasanor.huieryun.maven.plugins;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.maven.plugins.definition.ExtensionDefinition;
import com.brasanor.huieryun.maven.plugins.filter.GenJavaArtifactFilter;
import com.brasanor.huieryun.maven.plugins.generation.GenerationResult;
import com.brasanor.huieryun.maven.plugins.resolve.DefinitionMapCollector;
import com.brasanor.huieryun.maven.plugins.util.ClassScanUtils;
import com.brasanor.huieryun.maven.plugins.util.Util;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.classworlds.realm.ClassRealm;
import org.springframework.util.FileCopyUtils;

/**
 * 扫描工程及依赖jar中的class，收集扩展定义并按模板生成java源文件
 */
@Mojo(name = "gen-extension-java", defaultPhase = LifecyclePhase.GENERATE_SOURCES, requiresDependencyResolution = ResolutionScope.COMPILE)
public class GenExtensionJavaSrcMojo extends CubeAbstractMojo {
    /**
     * Set in executeInner or through writeTemplate; generateJavaSource0 renders with it, so the
     * public generateJavaSource needs a template set first.
     */
    private Template template;

    @Parameter(property = "group.prefix")
    private List<String> groupPrefixs;

    @Parameter(property = "group.pattern")
    private String groupPattern;

    @Parameter(property = "inner.class.enabled", defaultValue = "true")
    private boolean innerClassEnabled;

    /**
     * 模板的存放路径，最终为 /brasanor/template/${extensionTplName}
     */
    @Parameter(property = "extension.tpl.path")
    private String extensionTplPath = String.format("%sdtyunxi%stemplate", File.separator, File.separator);

    /**
     * 模板的名称
     */
    @Parameter(property = "extension.tpl.name", defaultValue = "ExtensionJava.ftl")
    private String extensionTplName;

    /**
     * Filled by getProjectClassLoader with absolute paths of the filtered dependency jars; the jar
     * scan in executeInner reads it, so the loader must be built before scanning.
     */
    private List<String> dependencyFilePath = new ArrayList<>();

    /**
     * Injected like the base class's mavenProject; its artifact filter is replaced in
     * getProjectClassLoader.
     */
    @Parameter(defaultValue = "${project}")
    public MavenProject project;

    /**
     * 设置后决定生成的源码是否放到yx_gen文件夹
     * 不设置的话，按artifactId判断
     */
    @Parameter(property = "keepSrc4view")
    public Boolean keepSrc4view;

    /**
     * Its class realm receives every classpath URL, so the plugin's own loader can also resolve
     * project and dependency classes.
     */
    @Component
    protected PluginDescriptor descriptor;


    /**
     * 设置生成源码所用的模板
     * @param template
     */
    public void writeTemplate(Template template) {
        this.template = template;
    }


    @Override
    protected void executeInner() throws IOException, DependencyResolutionRequiredException, TemplateException {
        // 模板相关初始化
        Configuration configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        // Templates resolve as classpath resources under extensionTplPath, i.e. inside the plugin
        // jar, not from the file system.
        configuration.setClassForTemplateLoading(this.getClass(), extensionTplPath);
        configuration.setDefaultEncoding(StandardCharsets.UTF_8.name());
        // Maps the Chinese locale to the same UTF-8 encoding so templates looked up under that
        // locale are read with the same charset.
        configuration.setEncoding(Locale.CHINESE, configuration.getDefaultEncoding());
        this.template = configuration.getTemplate(extensionTplName);
        // 结果是静态单例，reactor中每个模块重新开始记录
        GenerationResult.getInstance().setDeleteJavaFilePaths(new ArrayList<>());

        // Must come before the scan below, because building the loader is what fills
        // dependencyFilePath.
        URLClassLoader projectClassLoader = this.getProjectClassLoader();
        // 有些逻辑类不在主代码包中，而是在依赖包里
        // 指定包名前缀扫描依赖的jar
        Set<Class<?>> classSet = ClassScanUtils.getJarClass(this.dependencyFilePath, projectClassLoader);

        // 生成extension java源代码文件
        DefinitionMapCollector definitionMapCollector = new DefinitionMapCollector(innerClassEnabled, this.getSourceDir());
        // Only the map's values are used; each definition produces one generated source file.
        Map<String, ExtensionDefinition> finalExtensionDefinitionMap = definitionMapCollector.collect(classSet);

        Collection<ExtensionDefinition> defList = finalExtensionDefinitionMap.values();
        for (ExtensionDefinition extensionDefinition : defList) {
            this.generateJavaSource(extensionDefinition);
        }

        // 将java代码生成结果写入output目录下的META-INF/generation/result.json
        File generationFile = new File(this.getOutputDirectory() + generationJavaResult);
        File parentFile = generationFile.getParentFile();
        // The result file is written only if its META-INF/generation folder exists or can be
        // created; otherwise nothing is written and nothing is logged.
        if (parentFile.exists() || parentFile.mkdirs()) {
            // Serializes the whole GenerationResult singleton, including every path appended while
            // generating, as UTF-8 JSON.
            FileCopyUtils.copy(Objects.requireNonNull(JSONObject.toJSONString(GenerationResult
                    .getInstance())).getBytes(StandardCharsets.UTF_8), generationFile);
            this.getLog().info("生成" + generationJavaResult + "文件成功");
        }
    }

    private void generateJavaSource(ExtensionDefinition def) throws IOException, TemplateException {
        // Passes the configured source directory and the artifact-id rule as suppliers to the
        // public overload.
        generateJavaSource(def, () -> this.getSourceDir(), () -> isToYxGen());
    }

    /**
     * Callers supply the source root and the yx_gen decision; when keepSrc4view is set it
     * overrides the decision and isToYxGen is never called.
     */
    public void generateJavaSource(ExtensionDefinition def, Supplier<File> sourceDirSupplier, Supplier<Boolean> isToYxGen) throws IOException, TemplateException {
        File sourceDir = sourceDirSupplier.get();

        boolean toYxGenDir;
        if (keepSrc4view != null) {
            toYxGenDir = keepSrc4view;
        }
        else {
            // 未配置时由isToYxGen决定是否生成到yx_gen文件夹
            toYxGenDir = false;
            if (isToYxGen.get()) {
                toYxGenDir = true;
            }
        }

        // The flag reaches both the path builder and the writer, so it decides where the file goes
        // and which result list records it.
        String objectFilePath = Util.combineFilePathWith(def.getName(), def.getPkg(), sourceDir.getAbsolutePath(), toYxGenDir);

        // 生成java源
        generateJavaSource0(def, objectFilePath, toYxGenDir);
    }

    /**
     * A case-sensitive suffix check; for example, order-api selects yx_gen while order-service
     * does not.
     */
    private boolean isToYxGen() {
        String artifactId = this.getMavenProject().getArtifact().getArtifactId();

        return artifactId.endsWith("api") ||
                artifactId.endsWith("dao") ||
                artifactId.endsWith("eo");
    }

    /**
     * An existing file at the path is overwritten, since FileOutputStream truncates it before the
     * template writes.
     */
    private void generateJavaSource0(ExtensionDefinition def, String javaFilePath, boolean toYxGenDir) throws IOException, TemplateException {
        File docFile = new File(javaFilePath);
        File parentFolder = docFile.getParentFile();
        parentFolder.mkdirs();
        this.getLog().info("生成的java源文件所在目录：" + parentFolder.getAbsolutePath());

        // createNewFile returns false only when the file already exists at that moment, and that
        // is treated as a failure here.
        if (!docFile.exists()) {
            boolean createSucc = docFile.createNewFile();
            if (!createSucc) {
                throw new RuntimeException("创建文件失败:" + javaFilePath);
            }
        }

        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(docFile), "UTF-8"))) {
            this.template.process(def, out);
        }
        // yx_gen files are recorded separately; files written into the normal source tree go to
        // the delete list, which the removal goal reads back from result.json.
        if (toYxGenDir) {
            GenerationResult.appendYxGenFilePath(javaFilePath);
        } else {
            GenerationResult.appendDeleteFilePath(javaFilePath);
        }
        this.getLog().info("生成文件:" + javaFilePath);
    }

    /**
     * 自定义创建classloader
     * @return
     * @throws DependencyResolutionRequiredException
     * @throws MalformedURLException
     */
    private URLClassLoader getProjectClassLoader() throws DependencyResolutionRequiredException, MalformedURLException {
        // Starts from the project's runtime classpath elements, which include its own output
        // directory.
        List<String> runtimeClasspathElements = this.getMavenProject().getRuntimeClasspathElements();
        List<URL> runtimeUrlList = new ArrayList<URL>();
        for (Object runtimeClasspathElement : runtimeClasspathElements) {
            runtimeUrlList.add(new File((String) runtimeClasspathElement).toURI().toURL());
        }
        // 将依赖jar包的内容也加入到classpath

        // 清空已缓存的artifacts，使新设置的过滤器生效
        project.setArtifacts(null);
        // 设置依赖过滤器
        project.setArtifactFilter(new GenJavaArtifactFilter(groupPattern, groupPrefixs));
        // 按过滤器重新获取依赖的artifacts
        Collection<Artifact> artifacts = project.getArtifacts();
        // Each filtered jar goes both into the URL list and into dependencyFilePath; artifacts
        // without a resolved file are skipped.
        for (Artifact dependencyArtifact : artifacts) {
            if (dependencyArtifact != null && dependencyArtifact.getFile() != null) {
                File file = dependencyArtifact.getFile();
                runtimeUrlList.add(file.toURI().toURL());
                dependencyFilePath.add(file.getAbsolutePath());
            }
        }

        URL[] runtimeUrls = runtimeUrlList.toArray(new URL[] {});

        // Each URL is also added to the plugin's own ClassRealm, so classes are found through the
        // plugin's loader as well as the returned one.
        ClassRealm realm = descriptor.getClassRealm();
        for (URL url : runtimeUrls) {
            realm.addURL(url);
        }

        // The returned loader uses standard parent-first delegation, asking the thread context
        // loader before searching these URLs.
        URLClassLoader classLoader = new URLClassLoader(runtimeUrls, Thread.currentThread().getContextClassLoader());

        return classLoader;
    }

}
