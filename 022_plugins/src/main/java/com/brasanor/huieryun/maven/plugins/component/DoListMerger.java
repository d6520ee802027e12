/*
 * Merges DoSelfDescribedYaml documents that share a data object code and keeps the results.
 * mergeDo groups by code, appending the apis, apiDtos and eos of later duplicates into the first
 * document seen, which it modifies in place. merge passes each group through DoInfoMerger and
 * appends the output to the list that fetch returns. Repeated merge calls accumulate, and output
 * order follows HashMap iteration, not source order.
 */
package com.brasanor.huieryun.maven.plugins.component;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Dto;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DoListMerger {
    private List<DoSelfDescribedYaml<Dto.IDtoAttribute>> list = new LinkedList<>();

    public List<DoSelfDescribedYaml<Dto.IDtoAttribute>> fetch() {
        // Returns the live internal list, so callers see later merges.
        return this.list;
    }

    /**
     * 按数据对象编码合并，返回编码到数据对象的映射
     *
     * @param optimalBundleCode
     * @param sourceList
     */
    public static Map<String, DoSelfDescribedYaml<Dto.IDtoAttribute>> mergeDo(String optimalBundleCode, List<DoSelfDescribedYaml<Dto.IDtoAttribute>> sourceList) {
        Map<String, DoSelfDescribedYaml<Dto.IDtoAttribute>> doCode2DoMap = new HashMap<>();
        for (DoSelfDescribedYaml<Dto.IDtoAttribute> doSelfDescribedYaml : sourceList) {
            DoSelfDescribedYaml<Dto.IDtoAttribute> existOne = doCode2DoMap.get(doSelfDescribedYaml.getDataObjectCode());
            if (existOne == null) {
                doCode2DoMap.put(doSelfDescribedYaml.getDataObjectCode(), doSelfDescribedYaml);
            } else {
                //优先使用指定的bundle编码
                if (optimalBundleCode.equals(doSelfDescribedYaml.getBundleCode())) {
                    existOne.setBundleCode(doSelfDescribedYaml.getBundleCode());
                }
                existOne.getApis().addAll(doSelfDescribedYaml.getApis());
                existOne.getApiDtos().addAll(doSelfDescribedYaml.getApiDtos());
                existOne.getEos().addAll(doSelfDescribedYaml.getEos());
            }
        }
        return doCode2DoMap;
    }

    public void merge(String optimalBundleCode, List<DoSelfDescribedYaml<Dto.IDtoAttribute>> sourceList) {
        Map<String, DoSelfDescribedYaml<Dto.IDtoAttribute>> doCode2DoMap = mergeDo(optimalBundleCode, sourceList);
        DoInfoMerger doInfoMerger = new DoInfoMerger();
        doCode2DoMap.forEach((code, dataObjectSelfDescribedYaml) -> {
            DoSelfDescribedYaml<Dto.IDtoAttribute> mergedYaml = doInfoMerger.merge(dataObjectSelfDescribedYaml);
            this.list.add(mergedYaml);
        });
    }
}
