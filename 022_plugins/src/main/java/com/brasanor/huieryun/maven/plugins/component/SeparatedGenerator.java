/*
 * Builds data-object YAML for a Maven project while keeping data objects grouped by bundle, then
 * version, then data-object code, in a three-level map held by SeparatedYamlOperableSource.
 * collectYaml and mergeDoByDoCode each get the inner code map for a bundle and version through
 * getDoCode2DoMap, which creates it on first use, and write into it. traverse2GenerateYamlFile
 * walks the same nesting, merges and dumps each entry, and writes it to a directory chosen by its
 * bundle. The same code under two bundles or versions stays as two separate entries and so yields
 * two files.
 */
package com.brasanor.huieryun.maven.plugins.component;

import com.brasanor.cube.utils.commons.MyMapUtils;
import com.brasanor.huieryun.maven.plugins.artifact.ArtifactInfo;
import com.brasanor.huieryun.maven.plugins.result.GenerationResult;
import com.brasanor.huieryun.maven.plugins.vo.DomainBase;
import com.brasanor.huieryun.maven.plugins.vo.SeparatedYamlOperableSource;
import com.brasanor.huieryun.xmeta.yaml.BundleYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoYaml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.project.MavenProject;

public class SeparatedGenerator extends AbstractGenerator<SeparatedYamlOperableSource> {

    /**
     * 自身项目构件信息
     */
    private ArtifactInfo selfArtifactInfo;

    public SeparatedGenerator(final MavenProject mvnProject, final List<String> dtoPkgPrefixList,
                              final String dataBaseType, final String doYamlOutPutModuleTag,
                              boolean result, final ArtifactInfo selfArtifactInfo,
                              final Map<String, Boolean> doYamlRelationMap,
                              final Map<String, Boolean> selfDoCodeMap, final String selfDoFileOutputPath, final DomainBase selfDomain) {
        super(result, mvnProject, dtoPkgPrefixList, dataBaseType,
                doYamlOutPutModuleTag, doYamlRelationMap, selfDoCodeMap, selfDoFileOutputPath, selfDomain);
        // traverse2GenerateYamlFile derives the project's own bundle code from this to decide
        // which bundle is written to the self output path.
        this.selfArtifactInfo = selfArtifactInfo;

    }

    @Override
    protected SeparatedYamlOperableSource newYamlSourceInstance() {
        SeparatedYamlOperableSource separatedYamlSource = new SeparatedYamlOperableSource();
        // Starts empty; getDoCode2DoMap adds the inner maps when a bundle and version are first
        // used.
        separatedYamlSource.setBundle2CodeMap(new HashMap<>());
        return separatedYamlSource;
    }

    @Override
    protected void mergeDoByDoCode(Map<String, Map<String, List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2SelfDescribedYamListMap,
                                   SeparatedYamlOperableSource yamlOperableSource) {
        bundle2SelfDescribedYamListMap.forEach(
                (bundle, version2ListMap) -> version2ListMap.forEach((version, doSelfDescribedYamlList) -> {
                    Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> doCode2DoMap =
                            getDoCode2DoMap(yamlOperableSource.getBundle2CodeMap(), bundle, version);
                    // Depends only on the project coordinates and the output-module tag, so it is
                    // the same for every bundle and version. The loop's bundle key only selects
                    // the target map.
                    String optimalBundleCode = getBundleCode(mvnProject.getGroupId(),
                            mvnProject.getArtifactId(), doYamlOutPutModuleTag);
                    // An entry already in this bundle and version's map with the same code is
                    // replaced by the merged result.
                    doCode2DoMap.putAll(DoListMerger.mergeDo(optimalBundleCode, doSelfDescribedYamlList));
                }));
    }

    @Override
    protected void collectYaml(Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap,
                               Map<String, Class<?>> classMap, SeparatedYamlOperableSource yamlOperableSource) {
        bundle2DoYamListMap.forEach((bundle, version2DoYamlList) ->
                version2DoYamlList.forEach((version, doYamlList) -> {
                    Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> doCode2DoMap =
                            getDoCode2DoMap(yamlOperableSource.getBundle2CodeMap(), bundle, version);
                    // A new collector is made for each bundle and version, and each one writes
                    // only into that pair's code map.
                    CodedDoInfoCollector collector = new CodedDoInfoCollector(dataBaseType, dtoPkgPrefixList);
                    BundleYaml bundleYaml = new BundleYaml();
                    bundleYaml.setBundleCode(bundle);
                    bundleYaml.setBundleVersion(version);
                    collector.collect(classMap, doCode2DoMap, doYamlList, bundleYaml);
                }));
    }

    @Override
    protected GenerationResult traverse2GenerateYamlFile(SeparatedYamlOperableSource yamlOperableSource) {
        // Computed from selfArtifactInfo rather than mvnProject, so the self bundle is whatever
        // that artifact info describes.
        String selfBundleCode = getBundleCode(selfArtifactInfo, doYamlOutPutModuleTag);
        GenerationResult generationResult = GenerationResult.init(mvnProject.getGroupId(), mvnProject.getArtifactId());
        Map<String, Map<String, Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2CodeMap =
                yamlOperableSource.getBundle2CodeMap();
        LOGGER.info("数据对象源数据量：{}", bundle2CodeMap.size());
        bundle2CodeMap.forEach((bundle, version2DoMap) -> {
            LOGGER.info("功能包：{},数据量：{}", bundle, version2DoMap.size());
            version2DoMap.forEach((version, doCode2DoMap) -> {
                LOGGER.info("功能包版本：{},数据量：{}", version, doCode2DoMap.size());
                // One DoInfoMerger is created per version and reused for every code within it.
                DoInfoMerger doInfoMerger = new DoInfoMerger();
                doCode2DoMap.forEach((code, dataObjectSelfDescribedYaml) -> {
                    DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml4Dump =
                            doInfoMerger.merge(dataObjectSelfDescribedYaml);
                    String content = dumpDataObjectYamlContent(doSelfDescribedYaml4Dump);
                    String directory;
                    // Only the bundle key chooses the directory here, whereas the merged variant
                    // checks each code against selfDoCodeMap. Any other bundle goes to a directory
                    // built from its bundle and version keys.
                    if (selfBundleCode.equals(bundle)) {
                        //本应用的DoYaml输出到自身的输出目录
                        directory = selfDoFileOutputPath();
                    } else {
                        directory = dependentDataOutputPath(bundle, version);
                    }
                    // As in the merged variant, the stored entry rather than the merged copy is
                    // passed along with the merged content.
                    generateFile(generationResult, dataObjectSelfDescribedYaml,
                            content, directory);
                });
            });
        });
        return generationResult;
    }

    private Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> getDoCode2DoMap(
            Map<String, Map<String, Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2CodeMap,
            String bundle, String version) {
        // Looks up the code map by bundle, then version. On null, an empty map is created and
        // handed to appendDoubleLevelMap under the same keys, and the caller fills the returned
        // map in place.
        Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> doCode2DoMap = (Map) MyMapUtils.getEntityElement(bundle2CodeMap, bundle, version);
        if (doCode2DoMap == null) {
            doCode2DoMap = new HashMap<>();
            MyMapUtils.appendDoubleLevelMap(bundle2CodeMap, bundle, version, doCode2DoMap);
        }
        return doCode2DoMap;
    }
}
