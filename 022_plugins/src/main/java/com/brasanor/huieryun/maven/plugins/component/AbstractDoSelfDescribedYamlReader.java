/*
 * Collects self-described data-object YAML records that subclasses build in read, and normalizes
 * each record's DTO attribute lists as it is stored. Subclasses parse content in read and hand
 * each record to append, and callers then take the accumulated list with fetch. The two static
 * helpers can also be used alone. They turn attribute entries that are still raw maps into typed
 * include, exclude or custom attribute objects, chosen by which key the map holds, and copy the
 * map's properties onto them with Hutool's BeanUtil.
 */
package com.brasanor.huieryun.maven.plugins.component;

import cn.hutool.core.bean.BeanUtil;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractDoSelfDescribedYamlReader {

    /**
     * Records stay in append order across all read calls, and fetch hands out this same list
     * object, so later appends show up in an earlier fetch result.
     */
    private List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> doSelfDescribedYamlList = new LinkedList<>();

    /**
     * 从读取到的内容里面，产生DO对象
     *
     * @param content 读取到的内容
     */
    public abstract void read(String content);

    public List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>> fetch() {
        return doSelfDescribedYamlList;
    }

    protected void append(final DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml) {
        // Normalization runs before the record is stored, so fetched records already carry typed
        // attribute objects.
        doSelfDescribedYamlList.add(repairDtoAttr(doSelfDescribedYaml));
    }

    /**
     * Mutates the record in place and returns the same instance. A record with null apiDtos comes
     * back untouched, and any DTO whose attrs is null is skipped.
     */
    public static DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> repairDtoAttr(DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> dtoAttributeDoSelfDescribedYaml) {
        if (dtoAttributeDoSelfDescribedYaml.getApiDtos() == null) {
            return dtoAttributeDoSelfDescribedYaml;
        }

        for (DoSelfDescribedYaml.Dto<DoSelfDescribedYaml.Dto.IDtoAttribute> apiDto : dtoAttributeDoSelfDescribedYaml.getApiDtos()) {
            if (apiDto.getAttrs() == null) {
                continue;
            }
            replace(apiDto);
        }
        return dtoAttributeDoSelfDescribedYaml;
    }

    /**
     * Rebuilds the attribute list in its original order and then swaps it onto the DTO. Entries
     * that are already IDtoAttribute are kept as they are, and every other entry is cast to Map,
     * so an entry of any other type raises ClassCastException.
     */
    public static void replace(final DoSelfDescribedYaml.Dto<DoSelfDescribedYaml.Dto.IDtoAttribute> apiDto) {

        final List<DoSelfDescribedYaml.Dto.IDtoAttribute> newAttrs = new LinkedList<>();

        for (final Object attr : apiDto.getAttrs()) {
            if (attr instanceof DoSelfDescribedYaml.Dto.IDtoAttribute) {
                newAttrs.add((DoSelfDescribedYaml.Dto.IDtoAttribute) attr);
                continue;
            }

            final Map map = (Map) attr;
            final DoSelfDescribedYaml.Dto.IDtoAttribute newAttr;
            // The includes key is checked first, so a map that holds both includes and excludes
            // becomes an IncludeAttribute. For example, {excludes: [...]} becomes an
            // ExcludeAttribute, and a map with neither key becomes a CustomAttribute.
            if (map.containsKey("includes")) {
                newAttr = new DoSelfDescribedYaml.Dto.IncludeAttribute();
            } else if (map.containsKey("excludes")) {
                newAttr = new DoSelfDescribedYaml.Dto.ExcludeAttribute();
            } else {
                newAttr = new DoSelfDescribedYaml.Dto.CustomAttribute();
            }
            BeanUtil.copyProperties(map, newAttr);
            newAttrs.add(newAttr);
        }
        apiDto.setAttrs(newAttrs);
    }

}
