/*
 * Reads every META-INF/bundle-base.json on the classpath into one BundleBaseSettingRespDto per
 * bundle, then records each bundle's shortened artifactId in the shared bundleLoadedSet, which
 * later filters api, dto and domain-event files.
 */
package com.brasanor.huieryun.liquibase.reader;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.liquibase.dto.response.BundleBaseRespDto;
import com.brasanor.huieryun.liquibase.dto.response.BundleBaseSettingRespDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class LiquibaseBaseReader extends AbstractBundleReader<BundleBaseSettingRespDto> {

    @Override
    public BundleBaseSettingRespDto generate() {
        return new BundleBaseSettingRespDto();
    }

    @Override
    public void jsonConvert(BundleBaseSettingRespDto bundleBaseSettingRespDto, JSONObject json) {
        List<BundleBaseRespDto> list = new ArrayList<>();
        // This call binds to this class's static append, not the parent's, so the whole file
        // object becomes one BundleBaseRespDto and the bases key is ignored; the list therefore
        // always holds exactly one element.
        append("bases", json, list, BundleBaseRespDto.class);
        if(!list.isEmpty()) {
            bundleBaseSettingRespDto.setBase(list.get(0));
        }
    }

    public static <T>void append(String key, JSONObject json, List<T> apis, Class<T> clz) {
        apis.add(convert(json, clz));
    }

    @Override
    public Map<String, BundleBaseSettingRespDto> process(Boolean weakDependLoadedFlag) {
        // bundle-base.json is not one of the filtered file names, so this flag changes nothing.
        read(artifactMap, "META-INF/bundle-base.json",false);
        fillBundleLoadedSet(artifactMap);
        return artifactMap;
    }

    /**
     * 将已读取的功能包artifactId填充到bundleLoadedSet
     */
    private static void fillBundleLoadedSet(Map<String, BundleBaseSettingRespDto> artifactMap) {
        Collection<BundleBaseSettingRespDto> values = artifactMap.values();
        if(!CollectionUtils.isEmpty(values)) {
            for(BundleBaseSettingRespDto value: values) {
                bundleLoadedSet.add(value.getArtifactId());
            }
        }
    }
}
