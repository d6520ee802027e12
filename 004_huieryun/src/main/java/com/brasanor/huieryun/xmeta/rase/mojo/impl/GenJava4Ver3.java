/*
 * Generates Java source files from YAML metadata under the version 3 rules. execute scans the API
 * module's meta folder for .paas.yaml files and merges them into type buckets and API buckets. One
 * FodelBuilder turns these into type models and API models, and their base packages are adjusted
 * before any file is written. Files are then written in this order: EO and DTO classes, mapper and
 * DAS classes (only when at least one API model exists), API classes, and finally service, service
 * implementation and REST classes built from merged EO and API models. Each dump method looks up
 * the target sibling module from the parent project, builds a path and renders the named template
 * there, keeping the returned path when it is not null; all paths are logged once at the end.
 */
package com.brasanor.huieryun.xmeta.rase.mojo.impl;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;
import com.brasanor.huieryun.xmeta.fodel.AbstractAttrFodel;
import com.brasanor.huieryun.xmeta.fodel.AbstractTypeFodel;
import com.brasanor.huieryun.xmeta.fodel.ApiFodel;
import com.brasanor.huieryun.xmeta.fodel.DtoAttrFodel;
import com.brasanor.huieryun.xmeta.fodel.DtoFodel;
import com.brasanor.huieryun.xmeta.fodel.EoFodel;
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
import com.brasanor.huieryun.xmeta.yaml.MetaYaml;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.CollectionUtils;

/**
 * 按照版本3的规则生成Java代码
 */
public class GenJava4Ver3 extends AbstractGenJava implements IGenDoJava {

    /**
     * Project code, Maven project and log are held by AbstractGenJava, and the dump methods read
     * mavenProject and log from there.
     */
    public GenJava4Ver3(String projectCode, MavenProject mavenProject, Log log) {
        super(projectCode, mavenProject, log);
    }

    @Override
    public void execute() throws IOException {
        try {
            // The whole loaded list goes to both merges below; nothing is split off beforehand.
            List<MetaYaml> metaYamlList = DataYamlLoader.loadTypeDefs(collectYamlsFromDir());
            Map<String, TypeDefBucket> typeDefBuckets = mergeEoDtoMetaYaml(metaYamlList);
            Map<String, ApiDefBucket> apiDefBuckets = mergeApiMetaYaml(metaYamlList);

            FodelBuilder buildFodel = new FodelBuilder();
            // Type models are keyed by string. Every EO/DTO dump step iterates this map's values,
            // and the DTO step may add an id attribute to these same objects.
            Map<String, AbstractTypeFodel> mapTypeFodel = buildFodel.convertTypeDef4ver3(typeDefBuckets);
            for (AbstractTypeFodel typeFodel : mapTypeFodel.values()) {
                // Each model is serialised with fastjson at info level, so the build log carries
                // the full definition of every EO and DTO.
                log.info("--- EO+DTO Def = " + JSON.toJSONString(typeFodel));
            }
            // API conversion receives the type map built above as well as the API buckets and the
            // shared builder.
            Map<String, ApiFodel> mapApiFodel = convertApiDef(apiDefBuckets, mapTypeFodel, buildFodel);
            // Runs after both maps are built and before any dump, so every later path lookup sees
            // the package values this call leaves.
            rebuildMetaBasePackage(mapTypeFodel, mapApiFodel);

            List<String> filePathList = new ArrayList<>();
            {
                // addAll copies the element references, so clearing the step's own list afterwards
                // leaves filePathList intact; each step below follows the same pattern.
                List<String> eoDtoFilePathList = dumpEoDtoJavaSourceFiles(mapTypeFodel);
                filePathList.addAll(eoDtoFilePathList);
                eoDtoFilePathList.clear();
            }
            // Spring's CollectionUtils.isEmpty is true for a null or empty map. Without any API
            // model, no mapper or DAS file is written, even for EOs that have a table.
            if(!CollectionUtils.isEmpty(mapApiFodel)) {
                List<String> mapperAndDasFilePathList = dumpMapperAndDasJavaSourceFiles(mapTypeFodel);
                filePathList.addAll(mapperAndDasFilePathList);
                mapperAndDasFilePathList.clear();
            }
            {
                // Not overridden in this class, so the AbstractGenJava version of API file
                // generation runs.
                List<String> apiFilePathList = dumpApiJavaSourceFiles(mapApiFodel);
                filePathList.addAll(apiFilePathList);
                apiFilePathList.clear();
            }
            // Merged EO+API models are derived from the API map alone and drive the service and
            // REST output.
            Map<String, EoApiMergeFodel> eoApiMergeFodelMap = buildFodel.mergeEoApi(mapApiFodel);
            {
                List<String> serviceFilePathList = dumpServiceAndRestJavaSourceFiles(eoApiMergeFodelMap);
                filePathList.addAll(serviceFilePathList);
                serviceFilePathList.clear();
            }
            log.info("generator files:" + filePathList);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * The folder is the current module's parent directory, then the API module's artifact id, then
     * META_DIR, so the API module is looked for as a sibling folder. For a module at /w/p/gen with
     * API module p-api, the scan root is /w/p/p-api followed by META_DIR. Only files ending in
     * .paas.yaml are returned.
     */
    private List<FileLocation> collectYamlsFromDir() {
        String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
        String strXmetaFolder = mavenProject.getBasedir().getParentFile().getAbsolutePath()
            + MetaConsts.FS + apiArtifactId
            + MetaConsts.FS + MetaConsts.META_DIR;
        return FileUtils.scanFilesBySuffix(strXmetaFolder, apiArtifactId, ".paas.yaml");
    }

    /**
     * Writes one file per EO or DTO model and skips other object types. EOs go to the EO module
     * and DTOs to the API module. Only paths for which dumpJavaSourceFile returned non-null are
     * listed.
     */
    public List<String> dumpEoDtoJavaSourceFiles(Map<String, AbstractTypeFodel> mapTypeFodel) throws IOException {
        List<String> fileFullPathList = new ArrayList<>();
        // Module folders are resolved from the parent project's base directory, not from this
        // module's parent folder as in collectYamlsFromDir.
        String parentBasePath = mavenProject.getParent().getBasedir().getAbsolutePath();
        for (AbstractTypeFodel typeFodel : mapTypeFodel.values()) {
            String objectType = typeFodel.getObjectType().getValue();
            // Object types are compared by their string values.
            if (ObjectType.EO.getValue().equals(objectType)) {
                {
                    EoFodel eoFodel = (EoFodel) typeFodel;
                    // isNotBlank is false for null, empty or whitespace-only table names; such EOs
                    // are rendered with exteo.ftl at the ext path instead of eo3.ftl.
                    if (StringUtils.isNotBlank(eoFodel.getTable())) {
                        String eoArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.EO);
                        String eoFullPath = buildEoDtoFullPath(parentBasePath + File.separator + eoArtifactId, typeFodel);
                        String filePath = dumpJavaSourceFile(typeFodel, "eo3.ftl", eoFullPath);
                        if (filePath != null)
                            fileFullPathList.add(filePath);
                    } else {
                        String eoArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.EO);
                        String extEoFullPath = buildExtEoDtoFullPath(parentBasePath + File.separator + eoArtifactId, typeFodel);
                        String filePath = dumpJavaSourceFile(typeFodel, "exteo.ftl", extEoFullPath);
                        if (filePath != null)
                            fileFullPathList.add(filePath);
                    }
                    
                }

            } else if (ObjectType.DTO.getValue().equals(objectType)) {
                {
                    DtoFodel dtoFodel = (DtoFodel) typeFodel;
                    // Non-append DTOs get a full dto3.ftl class. Append DTOs take the else branch
                    // and are written with extdto.ftl to the ext path, without the id handling.
                    if (!dtoFodel.isAppend()) {
                        String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
                        String dtoFullPath = buildEoDtoFullPath(parentBasePath + File.separator + apiArtifactId, typeFodel);

                        // 未跳过自动追加时，若缺少id属性则在首位补一个Long型id
                        if (!((DtoFodel)typeFodel).getSkipAttrAutoAppend()) {
                            // The match is exact and case-sensitive on the code, so an attribute
                            // coded "ID" does not count and an "id" attribute would still be
                            // added.
                            List<AbstractAttrFodel> idAttrs = typeFodel.getAttrs().stream().filter(attr -> {
                                return attr.getCode().equals("id");
                            }).collect(Collectors.toList());
                            if (org.apache.commons.collections.CollectionUtils.isEmpty(idAttrs)) {
                                DtoAttrFodel fodel = new DtoAttrFodel();
                                fodel.setCode("id");
                                fodel.setName("id");
                                fodel.setType("Long");
                                // The insert changes the model held in mapTypeFodel itself, so the
                                // added id stays on it for every later step in execute.
                                typeFodel.getAttrs().add(0, fodel);
                            }
                        }

                        String filePath = dumpJavaSourceFile(typeFodel, "dto3.ftl", dtoFullPath);
                        if (filePath != null)
                            fileFullPathList.add(filePath);
                    } else {
                        {
                            String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
                            String dtoFullPath = buildExtEoDtoFullPath(parentBasePath + File.separator + apiArtifactId, typeFodel);
                            String filePath = dumpJavaSourceFile(typeFodel, "extdto.ftl",
                                dtoFullPath);
                            if (filePath != null)
                                fileFullPathList.add(filePath);
                        }
                    }
                }
            }
            
        }
        return fileFullPathList;
    }

    /**
     * Only EOs with a non-blank table produce output: one mapper3.ftl file and one das3.ftl file,
     * both in the DAO module. Table-less EOs and all DTOs yield nothing.
     */
    public List<String> dumpMapperAndDasJavaSourceFiles(Map<String, AbstractTypeFodel> mapTypeFodel) throws IOException {
        List<String> fileFullPathList = new ArrayList<>();
        String parentBasePath = mavenProject.getParent().getBasedir().getAbsolutePath();
        for (AbstractTypeFodel typeFodel : mapTypeFodel.values()) {
            String objectType = typeFodel.getObjectType().getValue();
            if (ObjectType.EO.getValue().equals(objectType)) {
                {
                    EoFodel eoFodel = (EoFodel) typeFodel;
                    if (StringUtils.isNotBlank(eoFodel.getTable())) {
                        String daoArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.DAO);
                        String mapperFullPath = buildMapperFullPath(parentBasePath + File.separator + daoArtifactId,
                            typeFodel);
                        String filePath = dumpJavaSourceFile(typeFodel, "mapper3.ftl",
                            mapperFullPath);
                        if (filePath != null)
                            fileFullPathList.add(filePath);
                        // filePath is reused; the mapper result has already been recorded or
                        // dropped above.
                        String dasFullPath = buildDasFullPath(parentBasePath + File.separator + daoArtifactId, typeFodel);
                        filePath = dumpJavaSourceFile(typeFodel, "das3.ftl", dasFullPath);
                        if (filePath != null)
                            fileFullPathList.add(filePath);
                    }
                }

            }
        }
        return fileFullPathList;
    }
    
    /**
     * Writes three files for each merged model: the iservice3.ftl and serviceImpl3.ftl output into
     * the BIZ module, and the rest3.ftl output into the SERVICE module.
     */
    public List<String> dumpServiceAndRestJavaSourceFiles(Map<String, EoApiMergeFodel> eoApiMergeFodelMap) throws IOException {
        List<String> fileFullPathList = new ArrayList<>();
        String parentBasePath = mavenProject.getParent().getBasedir().getAbsolutePath();
        for (EoApiMergeFodel eoApiMergeFodel : eoApiMergeFodelMap.values()) {
            {
                String bizArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.BIZ);
                String serviceFilePath = buildIServiceFullPath(parentBasePath + File.separator + bizArtifactId, eoApiMergeFodel);
                String filePath = dumpJavaSourceFile(eoApiMergeFodel, "iservice3.ftl", serviceFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);
                
                String serviceImplFilePath = buildServiceImplFullPath(parentBasePath + File.separator + bizArtifactId, eoApiMergeFodel);
                filePath = dumpJavaSourceFile(eoApiMergeFodel, "serviceImpl3.ftl", serviceImplFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);
                
                // REST output goes to a different module than the two service files above.
                String restArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.SERVICE);
                String restFilePath = buildRestFullPath(parentBasePath + File.separator + restArtifactId, eoApiMergeFodel);
                filePath = dumpJavaSourceFile(eoApiMergeFodel, "rest3.ftl", restFilePath);
                if (filePath != null)
                    fileFullPathList.add(filePath);
                
            }
        }
        return fileFullPathList;
    }
}
