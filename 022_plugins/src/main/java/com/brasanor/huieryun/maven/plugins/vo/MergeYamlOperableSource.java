/*
 * Holds parsed self-described YAML entries in one flat map, as opposed to the nested grouping used
 * by SeparatedYamlOperableSource.
 */
package com.brasanor.huieryun.maven.plugins.vo;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;

import java.util.HashMap;
import java.util.Map;

public class MergeYamlOperableSource implements IYamlOperableSource {

    /**
     * Starts as an empty HashMap, so the getter returns null only after null is set; the setter
     * replaces the map without copying it.
     */
    private Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> doCode2DoMap = new HashMap<>();

    public Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> getDoCode2DoMap() {
        return doCode2DoMap;
    }

    public void setDoCode2DoMap(Map<String, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> doCode2DoMap) {
        this.doCode2DoMap = doCode2DoMap;
    }
}
