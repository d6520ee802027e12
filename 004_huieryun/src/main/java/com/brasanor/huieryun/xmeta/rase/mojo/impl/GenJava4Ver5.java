/*
 * Generates Java source files from YAML metadata under the version 5 rules. execute reads both
 * .xmeta.yaml and .paas.yaml files from the API module's meta folder into one list and merges them
 * into type and API buckets. Models are built with convertTypeDef4ver5, and base packages are
 * adjusted before anything is written. No EO or DTO classes are written here. When API models
 * exist, mapper and DAS classes are written for every EO; then each API model gets an interface
 * and implementation, and each merged EO+API model gets service, service implementation, DSL and
 * REST classes. Everything except the API interface goes to the BIZ module, using four overridden
 * path builders.
 */
package com.brasanor.huieryun.xmeta.rase.mojo.impl;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.xmeta.fodel.AbstractTypeFodel;
import com.brasanor.huieryun.xmeta.fodel.ApiFodel;
import com.brasanor.huieryun.xmeta.fodel.FodelBuilder;
import com.brasanor.huieryun.xmeta.mojo.MetaConsts;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;
import com.brasanor.huieryun.xmeta.rase.fodel.EoApiMergeFodel;
import com.brasanor.huieryun.xmeta.rase.mojo.AbstractGenJava;
import com.brasanor.huieryun.xmeta.rase.mojo.IGenDoJava;
import com.brasanor.huieryun.xmeta.rase.yaml.ApiDefBucket;
import com.brasanor.huieryun.xmeta.rase.yaml.DataYamlLoader;
import com.brasanor.huieryun.xmeta.util.FileLocation;
import com.brasanor.huieryun.xmeta.util.FileUtils;
import com.brasanor.huieryun.xmeta.util.ZipFileReader;
import com.brasanor.huieryun.xmeta.yaml.MetaYaml;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.CollectionUtils;

/**
 * 按照版本5的规则生成Java代码
 */
public class GenJava4Ver5 extends AbstractGenJava implements IGenDoJava {

    /**
     * Arguments go to AbstractGenJava, which holds the mavenProject and log used below.
     */
    public GenJava4Ver5(String projectCode, MavenProject mavenProject, Log log) {
        super(projectCode, mavenProject, log);
    }

    @Override
    public void execute() throws IOException {
        try {
            List<MetaYaml> metaYamlList = DataYamlLoader.loadTypeDefs(collectYamlsFromDir());
            // Both scans cover the same folder with different suffixes.
            List<MetaYaml> apiMetaYamlList = DataYamlLoader.loadTypeDefs(collectApiYamlsFromDir());
            // The .paas.yaml definitions are appended after the .xmeta.yaml ones, so both merges
            // below see both kinds, in that order.
            metaYamlList.addAll(apiMetaYamlList);

            Map<String, TypeDefBucket> typeDefBuckets = mergeEoDtoMetaYaml(metaYamlList);
            Map<String, ApiDefBucket> apiDefBuckets = mergeApiMetaYaml(metaYamlList);

            FodelBuilder buildFodel = new FodelBuilder();
            // The version 5 conversion is used here; the loop below logs each resulting EO and DTO
            // model as JSON at info level.
            Map<String, AbstractTypeFodel> mapTypeFodel = buildFodel.convertTypeDef4ver5(typeDefBuckets);
            for (AbstractTypeFodel typeFodel : mapTypeFodel.values()) {
                log.info("--- EO+DTO Def = " + JSON.toJSONString(typeFodel));
            }
            Map<String, ApiFodel> mapApiFodel = convertApiDef(apiDefBuckets, mapTypeFodel, buildFodel);
            // Called after both model maps exist and before any file is written, so the path
            // builders read the adjusted base packages.
            rebuildMetaBasePackage(mapTypeFodel, mapApiFodel);

            List<String> filePathList = new ArrayList<>();
            // Spring's isEmpty treats null and empty maps alike, so with no API model no mapper or
            // DAS file is produced. The list filled here holds mapper and DAS paths.
            if (!CollectionUtils.isEmpty(mapApiFodel)) {
                List<String> eoDtoFilePathList = dumpMapperAndDasJavaSourceFiles(mapTypeFodel);
                filePathList.addAll(eoDtoFilePathList);
                eoDtoFilePathList.clear();
            }
            {
                // Dispatches to the override in this class, which writes an interface and an
                // implementation per API model.
                List<String> apiFilePathList = dumpApiJavaSourceFiles(mapApiFodel);
                filePathList.addAll(apiFilePathList);
                apiFilePathList.clear();
            }
            // Merged models come from the API map only and drive the last step.
            Map<String, EoApiMergeFodel> eoApiMergeFodelMap = buildFodel.mergeEoApi(mapApiFodel);
            {
                List<String> serviceFilePathList = dumpServiceAndRestJavaSourceFiles(eoApiMergeFodelMap);
                filePathList.addAll(serviceFilePathList);
                serviceFilePathList.clear();
            }
            log.info("generator files:" + filePathList);
        } catch (IOException e) {
            // The IOException is logged and rethrown so the caller still sees it; runtime
            // exceptions skip this log entry.
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Scans META_DIR of the API module, looked for as a sibling of this module's folder, for files
     * ending in .xmeta.yaml.
     */
    private List<FileLocation> collectYamlsFromDir() {
        String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
        String strXmetaFolder = mavenProject.getBasedir().getParentFile().getAbsolutePath()
            + MetaConsts.FS + apiArtifactId
            + MetaConsts.FS + MetaConsts.META_DIR;
        return FileUtils.scanFilesBySuffix(strXmetaFolder, apiArtifactId, ".xmeta.yaml");
    }

    /**
     * Same folder as collectYamlsFromDir, but keeps only .paas.yaml files.
     */
    private List<FileLocation> collectApiYamlsFromDir() {
        String artifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
        String strXmetaFolder = mavenProject.getBasedir().getParentFile().getAbsolutePath()
            + MetaConsts.FS + artifactId
            + MetaConsts.FS + MetaConsts.META_DIR;
        return FileUtils.scanFilesBySuffix(strXmetaFolder, artifactId, ".paas.yaml");
    }

    /**
     * Writes mapper.ftl and das.ftl output for every EO, with no check of its table, both into the
     * BIZ module. DTOs and other types yield nothing, and only non-null paths are returned.
     */
    public List<String> dumpMapperAndDasJavaSourceFiles(Map<String, AbstractTypeFodel> mapTypeFodel) throws IOException {
        List<String> fileFullPathList = new ArrayList<>();
        // Module folders are resolved from the parent project's base directory.
        String parentBasePath = mavenProject.getParent().getBasedir().getAbsolutePath();
        for (AbstractTypeFodel typeFodel : mapTypeFodel.values()) {
            String objectType = typeFodel.getObjectType().getValue();
            if (ObjectType.EO.getValue().equals(objectType)) {
                {
                    String bizArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.BIZ);
                    String mapperFullPath = buildMapperFullPath(parentBasePath + File.separator + bizArtifactId,
                        typeFodel);
                    String filePath = dumpJavaSourceFile(typeFodel, "mapper.ftl", mapperFullPath);
                    if (filePath != null)
                        fileFullPathList.add(filePath);
                    // filePath is reused after the mapper result has been recorded or dropped.
                    String dasFullPath = buildDasFullPath(parentBasePath + File.separator + bizArtifactId, typeFodel);
                    filePath = dumpJavaSourceFile(typeFodel, "das.ftl", dasFullPath);
                    if (filePath != null)
                        fileFullPathList.add(filePath);
                }

            }
        }
        return fileFullPathList;
    }

    /**
     * Renders iapi.ftl into the API module and apiImpl.ftl into the BIZ module for each API model;
     * null results are left out of the returned list.
     */
    @Override
    public List<String> dumpApiJavaSourceFiles(Map<String, ApiFodel> mapApiFodel) throws IOException {
        List<String> fileFullPathList = new ArrayList<>();
        String parentBasePath = mavenProject.getParent().getBasedir().getAbsolutePath();
        for (ApiFodel apiFodel : mapApiFodel.values()) {
            {
                String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
                String apiFullPath = buildIApiFullPath(parentBasePath + File.separator + apiArtifactId, apiFodel);
                String filePath = dumpJavaSourceFile(apiFodel, "iapi.ftl", apiFullPath);
                if (filePath != null)
                    fileFullPathList.add(filePath);
                String bizArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.BIZ);
                String apiImplFilePath = buildApiImplFullPath(parentBasePath + File.separator + bizArtifactId, apiFodel);
                filePath = dumpJavaSourceFile(apiFodel, "apiImpl.ftl", apiImplFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);

            }
        }
        return fileFullPathList;
    }

    /**
     * Writes four files for each merged model, all in the BIZ module: iservice.ftl,
     * serviceImpl.ftl, dsl.ftl and rest.ftl output. Only non-null paths are returned.
     */
    public List<String> dumpServiceAndRestJavaSourceFiles(Map<String, EoApiMergeFodel> eoApiMergeFodelMap) throws IOException {
        List<String> fileFullPathList = new ArrayList<>();
        String parentBasePath = mavenProject.getParent().getBasedir().getAbsolutePath();
        for (EoApiMergeFodel eoApiMergeFodel : eoApiMergeFodelMap.values()) {
            {
                String bizArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.BIZ);
                String serviceFilePath = buildIServiceFullPath(parentBasePath + File.separator + bizArtifactId,
                    eoApiMergeFodel);
                String filePath = dumpJavaSourceFile(eoApiMergeFodel, "iservice.ftl",
                    serviceFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);

                String serviceImplFilePath = buildServiceImplFullPath(parentBasePath + File.separator + bizArtifactId,
                    eoApiMergeFodel);
                filePath = dumpJavaSourceFile(eoApiMergeFodel, "serviceImpl.ftl",
                    serviceImplFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);

                String dslFilePath = buildDslFullPath(parentBasePath + File.separator + bizArtifactId,
                    eoApiMergeFodel);
                filePath = dumpJavaSourceFile(eoApiMergeFodel, "dsl.ftl",
                    dslFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);

                // The REST class is placed in the BIZ module as well, at the path from the
                // buildRestFullPath override below.
                String restFilePath = buildRestFullPath(parentBasePath + File.separator + bizArtifactId,
                    eoApiMergeFodel);
                filePath = dumpJavaSourceFile(eoApiMergeFodel, "rest.ftl", restFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);
            }
        }
        return fileFullPathList;
    }

    /**
     * 从依赖的API jar包中收集xmeta目录下的.xmeta.yaml文件
     * 
     * @param dependencyApiJars
     * @return
     * @throws IOException
     */
    private List<FileLocation> collectXmetaYamlsFromDependencies(List<Artifact> dependencyApiJars)
            throws IOException {
        // 64 is only an initial capacity; the list grows as needed.
        List<FileLocation> xmetaFileLocations = new ArrayList<>(64);
        for (Artifact artifact : dependencyApiJars) {
            String strJarFile = artifact.getFile().getAbsolutePath();
            String zipFileShortName = artifact.getArtifactId();
            // Artifacts whose file path does not end in .jar are skipped entirely; the artifact id
            // is passed to the reader as the short name.
            if (strJarFile.endsWith(".jar")) {
                List<FileLocation> yamlFileLocations = ZipFileReader.scanEntriesBySuffix(zipFileShortName,
                    strJarFile, ".xmeta.yaml");
                for (FileLocation fileLocation : yamlFileLocations) {
                    // This is a plain prefix check on the entry path, so only entries whose path
                    // begins with "xmeta" are kept.
                    if (fileLocation.getFilePath().startsWith("xmeta")) {
                        xmetaFileLocations.add(fileLocation);
                    }
                }
                // Matching entries were already copied, so clearing the scan result does not
                // affect xmetaFileLocations.
                yamlFileLocations.clear();
            }
        }
        return xmetaFileLocations;
    }

    @Override
    public String buildRestFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel) {
        // String.replace is literal here, not a regex, and the trailing dot becomes a separator so
        // the file sits inside the rest folder. For example, base package com.a.b and entity Order
        // give SRC_MAIN_JAVA/com/a/b/rest/OrderRest.java, joined to baseDir with FS.
        String packageStr = eoApiMergeFodel.getBasePackage() + ".rest.";

        String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(MetaConsts.FS)
            .append(packageStr.replace(".", MetaConsts.FS))
            .append(eoApiMergeFodel.getEntityName()).append("Rest.java").toString();
        String fullPath = baseDir + MetaConsts.FS + relativePath;
        return fullPath;
    }

    @Override
    public String buildApiImplFullPath(String baseDir, ApiFodel apiFodel) {
        // The class name comes from apiName minus its first character, placed under apiimpl in the
        // base package.
        String packageStr = apiFodel.getBasePackage() + ".apiimpl.";
        // Any clazz containing ".query." adds a query sub-package; for example,
        // com.a.query.IOrderQueryApi puts the file under apiimpl/query.
        if (apiFodel.getClazz().contains(".query.")) {
            packageStr += "query.";
        }
        // substring(1) turns apiName IOrderApi into OrderApiImpl.java; an empty apiName makes
        // substring throw.
        String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(MetaConsts.FS)
            .append(packageStr.replace(".", MetaConsts.FS))
            .append(apiFodel.getApiName().substring(1)).append("Impl.java").toString();
        String fullPath = baseDir + MetaConsts.FS + relativePath;
        return fullPath;
    }

    @Override
    public String buildMapperFullPath(String baseDir, AbstractTypeFodel typeFodel) {
        // Base package com.a.b and entity Order yield
        // SRC_MAIN_JAVA/com/a/b/biz/mapper/OrderMapper.java under baseDir.
        String packageStr = typeFodel.getBasePackage() + ".biz.mapper.";

        String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(MetaConsts.FS)
            .append(packageStr.replace(".", MetaConsts.FS))
            .append(typeFodel.getEntityName()).append("Mapper.java").toString();
        String fullPath = baseDir + MetaConsts.FS + relativePath;
        return fullPath;
    }

    @Override
    public String buildDasFullPath(String baseDir, AbstractTypeFodel typeFodel) {
        // Same scheme as the mapper path with biz.das and a Das suffix, for example
        // com/a/b/biz/das/OrderDas.java.
        String packageStr = typeFodel.getBasePackage() + ".biz.das.";

        String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(MetaConsts.FS)
            .append(packageStr.replace(".", MetaConsts.FS))
            .append(typeFodel.getEntityName()).append("Das.java").toString();
        String fullPath = baseDir + MetaConsts.FS + relativePath;
        return fullPath;
    }

  
}
