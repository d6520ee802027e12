/*
 * Builds data-object YAML for a Maven project by pooling the data objects of all bundles and
 * versions into one map keyed by data-object code, held in a MergeYamlOperableSource.
 * newYamlSourceInstance supplies that source with an empty map, and collectYaml and
 * mergeDoByDoCode both write into it. traverse2GenerateYamlFile then reads the map, merges each
 * entry with DoInfoMerger, dumps it and writes one file per code. Because the map is flat, data
 * objects with the same code from different bundles become one entry, and putAll lets the later
 * write replace the earlier one.
 */
package com.brasanor.huieryun.maven.plugins.component;

import com.brasanor.huieryun.maven.plugins.result.GenerationResult;
import com.brasanor.huieryun.maven.plugins.vo.DomainBase;
import com.brasanor.huieryun.maven.plugins.vo.MergeYamlOperableSource;
import com.brasanor.huieryun.xmeta.yaml.BundleYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoYaml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.project.MavenProject;

public class MergeGenerator extends AbstractGenerator<MergeYamlOperableSource> {

    public MergeGenerator(final MavenProject mvnProject, final List<String> dtoPkgPrefixs,
                          final String dataBaseType, final String doYamlOutPutModuleTag, boolean result,
                          final Map<String, Boolean> doYamlRelationMap,
                          final Map<String, Boolean> selfDoCodeMap, final String selfDoFileOutputPath, final DomainBase selfDomain) {
        super(result, mvnProject, dtoPkgPrefixs, dataBaseType, doYamlOutPutModuleTag, doYamlRelationMap, selfDoCodeMap, selfDoFileOutputPath, selfDomain);
    }

    @Override
    protected MergeYamlOperableSource newYamlSourceInstance() {
        MergeYamlOperableSource mergeYamlSource = new MergeYamlOperableSource();
        // The map must exist before collectYaml or mergeDoByDoCode run, since both write into it
        // through getDoCode2DoMap without a null check.
        mergeYamlSource.setDoCode2DoMap(new HashMap<>());
        return mergeYamlSource;
    }

    @Override
    protected void mergeDoByDoCode(Map<String, Map<String, List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2SelfDescribedYamListMap,
                                   MergeYamlOperableSource yamlOperableSource) {
        List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> allDoSelfDescribedYamlList = new ArrayList<>();
        // The bundle and version keys are dropped here: every list goes into one list, so
        // DoListMerger sees all data objects together whatever their origin.
        bundle2SelfDescribedYamListMap.forEach(
                (bundle, version2ListMap) -> version2ListMap.forEach((version, doSelfDescribedYamlList) -> {
                    allDoSelfDescribedYamlList.addAll(doSelfDescribedYamlList);
                }));
        // Depends only on the project's groupId, artifactId and output-module tag, so one value
        // serves every data object in the merge.
        String optimalBundleCode = getBundleCode(mvnProject.getGroupId(),
                mvnProject.getArtifactId(), doYamlOutPutModuleTag);
        yamlOperableSource.getDoCode2DoMap()
                .putAll(DoListMerger.mergeDo(optimalBundleCode, allDoSelfDescribedYamlList));
    }

    @Override
    protected void collectYaml(Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap,
                               Map<String, Class<?>> classMap, MergeYamlOperableSource yamlOperableSource) {
        // One collector is shared across all bundles and versions, and every call writes into the
        // same flat map.
        CodedDoInfoCollector collector = new CodedDoInfoCollector(dataBaseType, dtoPkgPrefixList);
        bundle2DoYamListMap.forEach((bundle, version2DoYamlList) -> {
            LOGGER.info("功能包：{},数据量：{}", bundle, version2DoYamlList.size());
            version2DoYamlList.forEach((version, doYamlList) -> {
                LOGGER.info("功能包版本：{},数据量：{}", version, doYamlList.size());
                BundleYaml bundleYaml = new BundleYaml();
                bundleYaml.setBundleCode(bundle);
                bundleYaml.setBundleVersion(version);
                collector.collect(classMap, yamlOperableSource.getDoCode2DoMap(), doYamlList, bundleYaml);
            });
        });
    }

    @Override
    protected GenerationResult traverse2GenerateYamlFile(MergeYamlOperableSource yamlOperableSource) {
        GenerationResult generationResult = GenerationResult.init(mvnProject.getGroupId(), mvnProject.getArtifactId());
        DoInfoMerger doInfoMerger = new DoInfoMerger();
        yamlOperableSource.getDoCode2DoMap().forEach((code, doSelfDescribedYaml) -> {
            DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml4Dump =
                    doInfoMerger.merge(doSelfDescribedYaml);
            String content = dumpDataObjectYamlContent(doSelfDescribedYaml4Dump);
            String directory;
            // Codes in selfDoCodeMap go to the project's own output path. Any other code goes to a
            // path built from the bundle code and version stored on the data object itself.
            if (selfDoCodeMap.containsKey(doSelfDescribedYaml.getDataObjectCode())) {
                directory = selfDoFileOutputPath();
            } else {
                directory = dependentDataOutputPath(doSelfDescribedYaml.getBundleCode(),
                        doSelfDescribedYaml.getBundleVersion());
            }
            // generateFile receives the stored entry, not the merged copy, together with content
            // dumped from the merged copy.
            generateFile(generationResult, doSelfDescribedYaml, content, directory);
        });
        return generationResult;
    }
}
