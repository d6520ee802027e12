/*
 * Turns xmeta YAML type definitions into Java source files for API, BIZ and BOOT modules.
 * executeInner first works out the module type, then uses a ModuleDependency to sort the resolved
 * dependencies. It loads every .xmeta.yaml from the sibling API module's folder and from the API
 * dependency jars into one map. FodelBuilder converts that map into type models, and
 * dumpJavaSourceFiles writes only the types the current module should own. The names of the
 * written types go into a summary file under the build output directory, which the mvout-meta-type
 * goal later reads.
 */
package com.brasanor.huieryun.xmeta.mojo;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.xmeta.fodel.AbstractTypeFodel;
import com.brasanor.huieryun.xmeta.fodel.FodelBuilder;
import com.brasanor.huieryun.xmeta.fodel.FodelDumper;
import com.brasanor.huieryun.xmeta.mojo.summary.Summary;
import com.brasanor.huieryun.xmeta.mojo.summary.SummaryTool;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;
import com.brasanor.huieryun.xmeta.util.FileLocation;
import com.brasanor.huieryun.xmeta.util.FileUtils;
import com.brasanor.huieryun.xmeta.util.ZipFileReader;
import com.brasanor.huieryun.xmeta.yaml.MetaYamlLoader;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * 将配置的xmeta元数据转化成java代码
 */
@Mojo(name = "gen-meta-java", defaultPhase = LifecyclePhase.GENERATE_SOURCES, threadSafe = true)
public class GenMetaJavaMojo extends AbstractMetaMojo {

    @Override
    protected void executeInner() throws IOException, DependencyResolutionRequiredException {

        // A null type means the module is not an API, BIZ or BOOT module the plugin recognizes, so
        // the goal stops without doing anything.
        ModuleType moduleType = ModuleUtils.getModuleType(mavenProject);
        if (moduleType == null) {
            getLog().info("xmetaInfo: 不可识别的maven工程或模块，xmeta插件不执行");
            return;
        }

        getLog().info("xmetaInfo Recognize module as " + moduleType.getValue());

        // 添加编译源码
        addSourceRoot();

        try {
            // The same instance is passed to dumpJavaSourceFiles later, because its BIZ artifact
            // map is filled only by the collect call below.
            ModuleDependency moduleDependency = new ModuleDependency();

            //遍历依赖jar包
            List<Artifact> dependencyApiJars = moduleDependency.collect(getMavenProject());

            // 收集的xmeta.yaml加入列表
            Map<String, TypeDefBucket> typeDefBuckets = new HashMap<>();

            // Both loads fill the same bucket map, directory files first and jar files second; how
            // a key present in both is resolved is decided by MetaYamlLoader.
            List<FileLocation> locationsFromDir = collectYamlsFromDir();

            MetaYamlLoader.loadTypeDefs(locationsFromDir, typeDefBuckets);

            List<FileLocation> locationsFromArtifacts = collectYamlsFromDependencies(dependencyApiJars);

            MetaYamlLoader.loadTypeDefs(locationsFromArtifacts, typeDefBuckets);

            // 将xmeta定义转换成类定义JAVA文件
            FodelBuilder fodelBuilder = new FodelBuilder();
            Map<String, AbstractTypeFodel> mapTypeFodel = fodelBuilder.convertTypeDef(typeDefBuckets);

            Summary summary = dumpJavaSourceFiles(mapTypeFodel, moduleDependency);

            // The summary is written to a path derived from the output directory, and the text
            // that is returned is also logged.
            String strSumarry = SummaryTool.dumpSummary(summary, SummaryTool.getSummaryPath(getOutputDirectory()));
            getLog().info("xmetaInfo Generated java sources \n" + strSumarry);

        } catch (IOException e) {
            getLog().error(e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Scans each API dependency whose file path ends in .jar for .xmeta.yaml entries, using its
     * artifactId as the short name. getFile is not null here because ModuleDependency.collect
     * keeps only API artifacts that have a file.
     */
    private List<FileLocation> collectYamlsFromDependencies(List<Artifact> dependencyApiJars) throws IOException {
        List<FileLocation> allFileLocations = new ArrayList<>(64);

        for (Artifact artifact : dependencyApiJars) {
            String strJarFile = artifact.getFile().getAbsolutePath();
            String zipFileShortName = artifact.getArtifactId();

            if (strJarFile.endsWith(".jar")) {
                List<FileLocation> fileLocations = ZipFileReader.scanEntriesBySuffix(zipFileShortName, strJarFile, ".xmeta.yaml");
                allFileLocations.addAll(fileLocations);
            }
        }

        return allFileLocations;
    }

    /**
     * Looks in the sibling directory named after the API child module of the parent project. For
     * example, with base directory /work/shop-biz and API module shop-api, it scans
     * /work/shop-api/src/main/resources/xmeta, with the separators of the running platform.
     */
    private List<FileLocation> collectYamlsFromDir() {
        String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
        String strXmetaFolder;
        strXmetaFolder = getBasedir().getParentFile().getAbsolutePath() + FS + apiArtifactId + FS + META_DIR;

        return FileUtils.scanFilesBySuffix(strXmetaFolder, apiArtifactId, ".xmeta.yaml");

    }

    /**
     * Decides each type's output from the current module type and the type's own module type. API
     * modules write only API types. BIZ modules write API types when packaging or when no sibling
     * API module exists; they write BIZ types whose container is a known BIZ artifact. BOOT
     * modules write API and BIZ types only when packaging or when no sibling BIZ module exists,
     * and BIZ types also need the container check.
     */
    public Summary dumpJavaSourceFiles(Map<String, AbstractTypeFodel> mapTypeFodel, ModuleDependency moduleDependency) throws IOException {

        Summary summary = new Summary();
        boolean isPackaging = isPackaging();

        // Checked again because this method is public and can be called without going through
        // executeInner's check.
        ModuleType currentModuleType = ModuleUtils.getModuleType(mavenProject);
        if (currentModuleType == null) {
            getLog().info("不支持的模块,不处理");
            return summary;
        }

        String artifactId = mavenProject.getArtifactId();

        for (AbstractTypeFodel typeFodel : mapTypeFodel.values()) {
            ModuleType typeLocation = typeFodel.getModuleType();

            boolean isDump = false;

            switch (currentModuleType) {

                case API:
                    if (ModuleType.API == typeLocation) {
                        isDump = true;
                    }
                    break;
                case BIZ:
                    if (ModuleType.API == typeLocation) {
                        // 打包或者没有sibling，则输出；否则，依赖jar
                        if (isPackaging || !ModuleUtils.isSiblingModuleExists(mavenProject, ModuleType.API)) {
                            isDump = true;
                        }
                    } else if (ModuleType.BIZ == typeLocation) {
                        // The BIZ artifact map also holds the current project when it is itself a
                        // BIZ module, so a BIZ module's own types pass this check.
                        if (isContainerDepended(typeFodel, ModuleType.BIZ, moduleDependency.getMapBizArtifacts())) {
                            isDump = true;
                        }
                    }

                    break;
                case BOOT:
                    if (ModuleType.API == typeLocation) {
                        // 当，打包或者Biz模块没有找到，则输出；否则，依赖jar
                        if (isPackaging || !ModuleUtils.isSiblingModuleExists(mavenProject, ModuleType.BIZ)) {
                            isDump = true;
                        }
                    } else if (ModuleType.BIZ == typeLocation) {
                        // 当，打包或者Biz模块没有找到，则输出；否则，依赖jar
                        if (isPackaging || !ModuleUtils.isSiblingModuleExists(mavenProject, ModuleType.BIZ)) {

                            if (isContainerDepended(typeFodel, ModuleType.BIZ, moduleDependency.getMapBizArtifacts())) {
                                isDump = true;
                            }
                        }
                    }
                    break;
                // Any other module type is logged and nothing is written for it.
                default:
                    getLog().warn("module类型未支持:" + currentModuleType);
                    break;
            }


            if (isDump) {
                // The source is written relative to the project base directory, and the type's
                // class and module type are recorded in the summary that is returned.
                FodelDumper.dumpJavaSourceFile(getMavenProject().getBasedir().getAbsolutePath(), typeFodel);
                summary.addType(typeFodel.getClazz(), typeFodel.getModuleType());
            }
        }

        return summary;
    }

    /**
     * Maps each container name to the artifactId it would have as a module of the given type, and
     * returns true at the first one present in the dependency map. With no container names the
     * result is false.
     */
    private boolean isContainerDepended(AbstractTypeFodel typeFodel, ModuleType moduleType, Map<String, Artifact> mapDependencies) {
        for (String containerName : typeFodel.getContainerNames()) {
            String targetArtifactId = ModuleUtils.convertArtifactIdAs(containerName, moduleType);
            if (mapDependencies.containsKey(targetArtifactId)) {
                return true;
            }
        }

        return false;
    }

}
