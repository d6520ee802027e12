/*
 * Builds data-object self-description yaml for a Maven module when enabled, from the project's own
 * do.yaml and from selected dependency jars, and hands the result to a merge or a separated
 * generator. executeComplement first builds a class loader from the runtime classpath plus
 * filtered dependency artifacts, which also fills dependentArtifactPaths and
 * strongDependentArtifacts. It then calls readSelf and readDependent, which fill two maps keyed by
 * bundle code and then version. These reads also mark codes in selfDoCodeMap (the project's own
 * data objects) and doYamlRelationMap (codes found in any do.yaml read). Both maps are passed to
 * the generator, so the order is class loader, then reads, then generation.
 */
package com.brasanor.huieryun.maven.plugins;

import com.brasanor.cube.utils.Pair;
import com.brasanor.cube.utils.commons.MyMapUtils;
import com.brasanor.huieryun.bundle.AbstractCubeMojo;
import com.brasanor.huieryun.maven.plugins.artifact.ArtifactInfo;
import com.brasanor.huieryun.maven.plugins.component.AbstractGenerator;
import com.brasanor.huieryun.maven.plugins.component.FileDoSelfDescribedYamlReader;
import com.brasanor.huieryun.maven.plugins.component.JarDoSelfDescribedYamlReader;
import com.brasanor.huieryun.maven.plugins.component.MergeGenerator;
import com.brasanor.huieryun.maven.plugins.component.PathFetcher;
import com.brasanor.huieryun.maven.plugins.component.SeparatedGenerator;
import com.brasanor.huieryun.maven.plugins.filter.GenerateSelfDescribedArtifactFilter;
import com.brasanor.huieryun.maven.plugins.vo.DomainBase;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoYaml;
import com.brasanor.huieryun.xmeta.tools.ClassScanUtils;
import com.brasanor.huieryun.xmeta.util.YamlUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.model.Resource;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.classworlds.realm.ClassRealm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs in the generate-resources phase and asks for runtime dependency resolution, so the runtime
 * classpath and project artifacts read in getProjectClassLoader are resolved.
 */
@Mojo(name = "self-described-generation", defaultPhase = LifecyclePhase.GENERATE_RESOURCES, requiresDependencyResolution = ResolutionScope.RUNTIME)
public class GenerateSelfDescribedMojo extends AbstractCubeMojo {

    public static Logger logger = LoggerFactory.getLogger(GenerateSelfDescribedMojo.class);

    /**
     * Group prefixes for GenerateSelfDescribedArtifactFilter; getProjectClassLoader creates the
     * list when it is null and appends three fixed prefixes to it.
     */
    @Parameter(property = "group.prefix") private List<String> groupPrefixs;
    /**
     * 依赖 group 的过滤正则
     */
    @Parameter(property = "group.pattern") private String groupPattern;

    /**
     * Package prefixes handed unchanged to whichever generator runs.
     */
    @Parameter(property = "dto.pkg.prefix", defaultValue = "com.brasanor") private List<String> dtoPkgPrefixs;

    /**
     * 数据库类型
     */
    @Parameter(property = "db.type", defaultValue = "mysql") private String dataBaseType;
    /**
     * do.yaml所在模块tag
     */
    @Parameter(property = "do.yaml.description.module.tag", defaultValue = "api")
    private String doYamlModule;

    /**
     * Module tag for the output path and the bundle code, and also the artifactId suffix that
     * makes a dependency a candidate strong dependency.
     */
    @Parameter(property = "do.yaml.output.module.tag", defaultValue = "api")
    private String doYamlOutPutModuleTag;

    /**
     * A candidate dependency counts as strong only if the same group has an artifact whose key
     * ends with this tag.
     */
    @Parameter(property = "cube.service.launch.module.tag", defaultValue = "service")
    private String cubeServiceLaunchModule;

    /**
     * Only checked for being non-empty; when set, rootPathDirectory climbs one extra level.
     */
    @Parameter(property = "plugin.usage.module.tag", defaultValue = "service")
    private String execModuleTag;

    /**
     * 是否启用自描述yaml文件生成
     */
    @Parameter(property = "self.generator.enabled", defaultValue = "false")
    private boolean enabled;
    /**
     * 是否输出结果文件
     */
    @Parameter(property = "self.generator.result", defaultValue = "false")
    private boolean result;
    /**
     * 是否直接从输出目录读取自描述文件
     */
    @Parameter(property = "direct.self.described.read", defaultValue = "false")
    private boolean readDirect;
    /**
     * 是否合并自描述yaml文件
     */
    @Parameter(property = "self.described.file.merge", defaultValue = "false")
    private boolean fileMerge;

    /**
     * Filled by getProjectClassLoader and read by readDependent, so it stays empty if the class
     * loader has not been built first.
     */
    private List<ArtifactInfo> strongDependentArtifacts = new ArrayList<>();

    /**
     * Absolute file paths of the filtered dependency artifacts, scanned for classes in
     * executeComplement.
     */
    private List<String> dependentArtifactPaths = new ArrayList<>();

    /**
     * Used only for resetting the artifact filter and artifact set; every other project read goes
     * through the inherited mvnProject.
     */
    @Parameter(defaultValue = "${project}")
    public MavenProject project;

    //当前工程的数据对象编码
    private Map<String, Boolean> selfDoCodeMap = new HashMap<>();

    //已读取的do.yaml中的数据对象编码
    private Map<String, Boolean> doYamlRelationMap = new HashMap<>();


    /**
     * Climbs from the given directory up to the root module directory;
     * one level further when a usage module tag is set.
     */
    private File rootPathDirectory(File resourceFile) {
        // For a resource dir /w/shop/shop-service/src/main/resources, three parents give
        // /w/shop/shop-service and four give /w/shop.
        if (execModuleTag != null && !execModuleTag.isEmpty()) {
            return resourceFile.getParentFile().getParentFile().getParentFile().getParentFile();
        }
        return resourceFile.getParentFile().getParentFile().getParentFile();
    }

    /**
     * Directory that holds the project's own do.yaml; readSelf appends the file name to it.
     */
    private String getDoYamlPath() {
        return getTargetPath((projectName, rootModuleDirectory) -> PathFetcher
                .doIngredientYamlPath(rootModuleDirectory.getAbsolutePath(), projectName, doYamlModule));
    }

    /**
     * Directory for the generated self-described files; readSelf also reads it back when
     * readDirect is set.
     */
    public String getDoSelfDescribedOutputPath() {
        return getTargetPath((projectName, rootModuleDirectory) -> PathFetcher
                .doSelfDescribedYamlPath(rootModuleDirectory.getAbsolutePath(), projectName, doYamlOutPutModuleTag));
    }

    /**
     * Starts from the first resource directory, or the source dir when there are no resources,
     * climbs to the root, and passes the root's own name as the project name; for root /w/shop the
     * function gets "shop" and /w/shop.
     */
    private String getTargetPath(BiFunction<String, File, String> function) {
        File rootModuleDirectory;
        if (getResources().isEmpty()) {
            rootModuleDirectory = rootPathDirectory(getSourceDir());
        } else {
            Resource resource = getResources().get(0);
            rootModuleDirectory = rootPathDirectory(new File(resource.getDirectory()));
        }
        String projectName = rootModuleDirectory.getName();
        return function.apply(projectName, rootModuleDirectory);
    }

    @Override
    protected void executeComplement() throws IOException, DependencyResolutionRequiredException {
        // The switch defaults to false, so the goal does nothing unless it is turned on.
        if (!this.enabled) {
            logger.info("数据对象自描述yaml生成插件执行开关关闭");
            return;
        }
        logger.info("执行数据对象自描述yaml生成");
        // Must come first: besides the loader it fills dependentArtifactPaths, used on the class
        // scan below, and strongDependentArtifacts, used by readDependent.
        URLClassLoader projectClassLoader = getProjectClassLoader();
        String selfDescribedYamlModulePath = getDoSelfDescribedOutputPath();
        // Both maps are keyed by bundle code and then by artifact version, each holding a list of
        // yaml models.
        Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap = new HashMap<>();
        Map<String, Map<String, List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2SelfDescribedYamListMap = new HashMap<>();
        Set<Class<?>> classSet = ClassScanUtils.getJarClass(dependentArtifactPaths, projectClassLoader);

        // The pair key is the project's own ArtifactInfo; the value is its DomainBase, which stays
        // null when no do.yaml domain and no direct read supplied one.
        Pair<ArtifactInfo, DomainBase> pair = readSelf(bundle2DoYamListMap, bundle2SelfDescribedYamListMap, selfDescribedYamlModulePath);
        logger.info("读取依赖的jar数据", this.fileMerge);
        readDependent(bundle2DoYamListMap, bundle2SelfDescribedYamListMap);
        logger.info("生成自描述文件,是否按合并文件模式：{}", this.fileMerge);
        // In merge mode the generator gets no self ArtifactInfo; the separated generator receives
        // pair.key.
        if (this.fileMerge) {
            MergeGenerator mergeGenerator = new MergeGenerator(mvnProject, dtoPkgPrefixs, dataBaseType, getDoYamlPath(),
                    result, doYamlRelationMap, selfDoCodeMap, getDoSelfDescribedOutputPath(), pair.value);
            mergeGenerator.generate(bundle2SelfDescribedYamListMap, bundle2DoYamListMap, classSet);
        } else {
            SeparatedGenerator separatedGenerator = new SeparatedGenerator(mvnProject, dtoPkgPrefixs, dataBaseType, getDoYamlPath(),
                    result, pair.key, doYamlRelationMap, selfDoCodeMap, getDoSelfDescribedOutputPath(), pair.value);
            separatedGenerator.generate(bundle2SelfDescribedYamListMap, bundle2DoYamListMap, classSet);
        }
    }

    private void readDependent(Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap, Map<String, Map<String, List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2SelfDescribedYamListMap) {
        // Each jar is handled on its own; an exception in any step is only logged, and entries
        // appended before it stay in the maps.
        for (ArtifactInfo artifactInfo : strongDependentArtifacts) {
            try {
                JarDoSelfDescribedYamlReader jarDoSelfDescribedYamlReader = new JarDoSelfDescribedYamlReader();
                // The do.yaml is read from the "do/do.yaml" entry inside the dependency jar.
                DoYaml doYaml = YamlUtils.loadYamlFromZipEntry(artifactInfo.getPath(), "do/do.yaml", DoYaml.class);
                append(bundle2DoYamListMap, artifactInfo, doYaml);
                // The jar's existing self-described entries are read only when readDirect is set.
                if (readDirect) {
                    jarDoSelfDescribedYamlReader.read(artifactInfo.getPath());
                }
                // Entries are grouped under the jar's bundle code and its base version, matching
                // the keys append uses for its do.yaml.
                String code = AbstractGenerator.getBundleCode(artifactInfo, doYamlOutPutModuleTag);
                for (DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> fetch : jarDoSelfDescribedYamlReader.fetch()) {
                    MyMapUtils.appendDoubleLevelListMap(bundle2SelfDescribedYamListMap, code, artifactInfo.getVersion(), fetch);
                }
            } catch (Exception e) {
                logger.warn("读取依赖{}中的do.yaml文件异常:{}", artifactInfo.getPath(), e.getMessage());
            }
        }
    }

    private Pair<ArtifactInfo, DomainBase> readSelf(Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap, Map<String, Map<String, List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2SelfDescribedYamListMap, String selfDescribedYamlModulePath) {
        // Filled from the first domain of the own do.yaml, otherwise from the first directly read
        // self-described entry.
        DomainBase domainBase = null;
        String doYamlModulePath = getDoYamlPath();
        File file = new File(doYamlModulePath + File.separator + "do.yaml");
        logger.info("工程自身的do.yaml文件：{}", file.getAbsolutePath());
        // Describes the project itself; its path is the do.yaml directory rather than a jar file.
        ArtifactInfo selfArtifactInfo = new ArtifactInfo();
        selfArtifactInfo.setArtifactId(this.mvnProject.getArtifactId());
        selfArtifactInfo.setGroupId(this.mvnProject.getGroupId());
        selfArtifactInfo.setPath(doYamlModulePath);
        selfArtifactInfo.setVersion(this.mvnProject.getVersion());
        if (file.exists()) {
            DoYaml selfDoYaml = YamlUtils.loadYaml(file, DoYaml.class);
            // Only the first domain is kept as the project's domain, even when several are listed.
            if (selfDoYaml.getDomains() != null && selfDoYaml.getDomains().size() > 0) {
                domainBase = selfDoYaml.getDomains().get(0);
            }
            append(bundle2DoYamListMap, selfArtifactInfo, selfDoYaml);
            // append marks these codes in doYamlRelationMap; this call also marks them as the
            // project's own.
            collectSelfDoCode(selfDoYaml);
        }
        // Reads previously generated files from the output directory so they are grouped with the
        // dependency entries.
        if (this.readDirect) {
            FileDoSelfDescribedYamlReader fileDoSelfDescribedYamlReader = new FileDoSelfDescribedYamlReader();
            fileDoSelfDescribedYamlReader.read(selfDescribedYamlModulePath);
            List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> fetch = fileDoSelfDescribedYamlReader.fetch();
            String code = AbstractGenerator.getBundleCode(selfArtifactInfo, doYamlOutPutModuleTag);
            for (DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> dtoAttributeDoSelfDescribedYaml : fetch) {
                MyMapUtils.appendDoubleLevelListMap(bundle2SelfDescribedYamListMap, code, selfArtifactInfo.getVersion(), dtoAttributeDoSelfDescribedYaml);
            }
            // Every directly read entry counts as the project's own data object; the domain is
            // taken from the first entry only when do.yaml gave none.
            for (DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doYaml : fetch) {
                if (domainBase == null) {
                    domainBase = new DomainBase();
                    domainBase.setCode(doYaml.getDomain());
                    domainBase.setRemark(doYaml.getRemark());
                }
                selfDoCodeMap.put(doYaml.getDataObjectCode(), true);
            }
        }
        return Pair.newof(selfArtifactInfo, domainBase);
    }

    /**
     * Marks every data object code of the project's do.yaml, skipping missing domain or data
     * object lists.
     */
    private void collectSelfDoCode(DoYaml selfDoYaml) {
        if (selfDoYaml.getDomains() == null) {
            return;
        }
        for (DoYaml.Domain domain : selfDoYaml.getDomains()) {
            if (domain.getDataObjects() == null) {
                continue;
            }
            for (DoYaml.Domain.DataObject dataObject : domain.getDataObjects()) {
                selfDoCodeMap.put(dataObject.getCode(), true);
            }
        }
    }

    /**
     * A null yaml or one without domains adds nothing; otherwise every code is marked in
     * doYamlRelationMap and the whole yaml is appended under bundle code and version, and a
     * repeated code just stays true.
     */
    private void append(Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap, ArtifactInfo artifactInfo, DoYaml doYaml) {
        if (doYaml != null && doYaml.getDomains() != null) {
            String code = AbstractGenerator.getBundleCode(artifactInfo, doYamlOutPutModuleTag);
            for (DoYaml.Domain domain : doYaml.getDomains()) {
                if (domain.getDataObjects() == null) {
                    continue;
                }
                for (DoYaml.Domain.DataObject dataObject : domain.getDataObjects()) {
                    doYamlRelationMap.put(dataObject.getCode(), true);
                }
            }
            MyMapUtils.appendDoubleLevelListMap(bundle2DoYamListMap, code, artifactInfo.getVersion(), doYaml);
        }
    }

    private URLClassLoader getProjectClassLoader() throws DependencyResolutionRequiredException, MalformedURLException {
        List<String> runtimeClasspathElements = this.mvnProject.getRuntimeClasspathElements();
        List<URL> runtimeUrlList = new ArrayList<>();
        // Each runtime classpath entry is a path string, turned into a file URL.
        for (Object runtimeClasspathElement : runtimeClasspathElements) {
            runtimeUrlList.add(new File((String) runtimeClasspathElement).toURI().toURL());
        }
        // Clearing the cached artifact set lets the getArtifacts call below rebuild it through the
        // new filter.
        this.project.setArtifacts(null);
        if (this.groupPrefixs == null) {
            this.groupPrefixs = new ArrayList<>();
        }
        // These prefixes are added on every run, in addition to any configured ones.
        this.groupPrefixs.add("org.mybatis");
        this.groupPrefixs.add("com.baomidou");
        this.groupPrefixs.add("com.github.pagehelper");
        this.project.setArtifactFilter(new GenerateSelfDescribedArtifactFilter(this.groupPattern, this.groupPrefixs));
        Collection<Artifact> artifacts = this.project.getArtifacts();
        Map<String, Artifact> dependentMap = new HashMap<>();
        for (Artifact dependencyArtifact : artifacts) {
            // Artifacts without a resolved file are skipped, so they add no URL, no path and no
            // key.
            if (dependencyArtifact != null && dependencyArtifact.getFile() != null) {
                File file = dependencyArtifact.getFile();
                runtimeUrlList.add(file.toURI().toURL());
                this.dependentArtifactPaths.add(file.getAbsolutePath());
                // Keys are groupId_artifactId; a later artifact with the same key replaces the
                // earlier one.
                dependentMap.put(dependencyArtifact.getGroupId() + "_" + dependencyArtifact.getArtifactId(), dependencyArtifact);
            }
        }
        // For tag "api" and key "g_order-api", the prefix "g_order-" with "service" must give an
        // existing key "g_order-service" for the jar to be added as strong.
        dependentMap.forEach((key, artifact) -> {
            File file = artifact.getFile();
            if (key.endsWith(doYamlOutPutModuleTag)) {
                key = key.substring(0, key.length() - doYamlOutPutModuleTag.length());
                if (dependentMap.containsKey(key + cubeServiceLaunchModule)) {
                    this.strongDependentArtifacts.add(new ArtifactInfo(artifact.getGroupId(), artifact.getArtifactId(), artifact.getBaseVersion(), file.getAbsolutePath()));
                }
            }
        });
        URL[] runtimeUrls = runtimeUrlList.toArray(new URL[0]);
        // Adding the URLs to the plugin's own class realm makes project and dependency classes
        // visible to the plugin code as well as to the returned loader.
        ClassRealm realm = this.descriptor.getClassRealm();
        for (URL url : runtimeUrls) {
            realm.addURL(url);
        }
        // The returned loader uses the thread's context class loader as its parent.
        return new URLClassLoader(runtimeUrls, Thread.currentThread().getContextClassLoader());
    }
}
