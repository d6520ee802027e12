/*
 * Holds parsed self-described YAML entries grouped in three levels, as opposed to the flat map of
 * MergeYamlOperableSource.
 */
package com.brasanor.huieryun.maven.plugins.vo;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;

import java.util.HashMap;
import java.util.Map;

public class SeparatedYamlOperableSource implements IYamlOperableSource {
    /**
     * bundle 应用名 -> domainCode -> doCode -> DoSelfDescribedYaml
     */
    Map<String, Map<String, Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2CodeMap = new HashMap<>();

    public Map<String, Map<String, Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> getBundle2CodeMap() {
        return bundle2CodeMap;
    }

    public void setBundle2CodeMap(Map<String, Map<String, Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2CodeMap) {
        this.bundle2CodeMap = bundle2CodeMap;
    }
}
