/*
 * Builds a deduplicated deep copy of one DO description: plain properties are copied directly, and
 * the eo, apiDto and api lists are rebuilt element by element. All three lists go through the
 * generic merge0. It copies each source element with a given copy function and appends it, or,
 * when an equal element is already present, passes both to a nested merger. Nesting goes from eo
 * to eo attributes and from dto to dto attributes to include or exclude entries; apis have no
 * nested step. Equality comes from each element type's equals and hashCode, used as HashMap keys
 * and in HashSet-based list deduplication.
 */
package com.brasanor.huieryun.maven.plugins.component;

import cn.hutool.core.bean.BeanUtil;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Dto.IDtoAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoInfoMerger {

    private static final Logger logger = LoggerFactory.getLogger(DoInfoMerger.class);

    public DoInfoMerger() {
    }

    /**
     * 合并do实体变更信息<br/>
     * 将源do中的eo、dto、api深拷贝并去重后合并到新的do中
     */
    public DoSelfDescribedYaml<IDtoAttribute> merge(DoSelfDescribedYaml<IDtoAttribute> sourceDo) {
        // 目标do
        DoSelfDescribedYaml<IDtoAttribute> mergeDo = new DoSelfDescribedYaml<>();

        // The three list properties are skipped and replaced with empty lists below, so the lists
        // of the returned object never share references with sourceDo's lists. They are also
        // non-null, which merge0 needs when it iterates the target.
        BeanUtil.copyProperties(sourceDo, mergeDo, "eos", "apis", "apiDtos");
        mergeDo.setEos(new LinkedList<>());
        mergeDo.setApiDtos(new LinkedList<>());
        mergeDo.setApis(new LinkedList<>());

        // 1. eo
        this.mergeEo4DataObject(sourceDo, mergeDo);
        // 2. dto
        this.mergeDto4DataObject(sourceDo, mergeDo);
        // 3. api
        this.mergeApi4DataObject(sourceDo, mergeDo);
        // Because every target list starts empty, merging a source that holds two equal eos gives
        // one eo whose attrs combine both; the result holds no duplicates by equals.
        return mergeDo;
    }

    /**
     * <a>api合并到目标do</a>
     */
    private void mergeApi4DataObject(DoSelfDescribedYaml<IDtoAttribute> sourceDo, DoSelfDescribedYaml<IDtoAttribute> targetDo) {
        Function<DoSelfDescribedYaml.Api, DoSelfDescribedYaml.Api> apiDeepCopy = api -> {
            DoSelfDescribedYaml.Api newApi = new DoSelfDescribedYaml.Api();

            BeanUtil.copyProperties(api, newApi);

            // api中字段有：list类型
            if (newApi.getMethods() == null) {
                newApi.setMethods(new LinkedList<>());
            }
            else {
                // Passing methods through a HashSet drops equal entries but leaves them in hash
                // order, not source order. A null list becomes an empty one, so later code can
                // iterate it.
                newApi.setMethods(new ArrayList<>(new HashSet<>(newApi.getMethods())));
            }
            return newApi;
        };

        merge0(targetDo, sourceDo, DoSelfDescribedYaml::getApis, apiDeepCopy, null);
    }

    /**
     * <a>dto合并到目标do</a>
     */
    private void mergeDto4DataObject(DoSelfDescribedYaml<IDtoAttribute> sourceDo, DoSelfDescribedYaml<IDtoAttribute> targetDo) {
        // dto深拷贝
        Function<DoSelfDescribedYaml.Dto<IDtoAttribute>, DoSelfDescribedYaml.Dto<IDtoAttribute>> dtoDeepCopy = apiDto -> {
            DoSelfDescribedYaml.Dto<IDtoAttribute> newDto = new DoSelfDescribedYaml.Dto<>();

            BeanUtil.copyProperties(apiDto, newDto);

            // attrs: list（attr类型为DtoAttribute，相对于do文件中其他list，是次加一层嵌套)
            if (newDto.getAttrs() == null) {
                newDto.setAttrs(new LinkedList<>());
            }
            else {
                newDto.setAttrs(new ArrayList<>(new HashSet<>(newDto.getAttrs())));
            }
            return newDto;
        };


        // Dtos that are equal to one already added have their attrs merged into that dto, and
        // attributes present in both go on to mergeProperty4DtoAttribute.
        merge0(targetDo,
                sourceDo,
                DoSelfDescribedYaml::getApiDtos,
                dtoDeepCopy,
                (existDto, apiDto) -> merge0(
                        existDto, 
                        apiDto, 
                        DoSelfDescribedYaml.Dto::getAttrs, 
                        this.dtoAttributeDeepCopy(), 
                        this.mergeProperty4DtoAttribute()));
    }

    private BiConsumer<IDtoAttribute, IDtoAttribute> mergeProperty4DtoAttribute() {
        return (existAttr, curAttr) -> {
            // The branch follows curAttr's class and casts existAttr to the same class. This
            // relies on equal attributes having the same concrete type; otherwise the cast throws
            // ClassCastException.
            if (curAttr instanceof DoSelfDescribedYaml.Dto.IncludeAttribute) {
                DoSelfDescribedYaml.Dto.IncludeAttribute existIncludeAttr = (DoSelfDescribedYaml.Dto.IncludeAttribute) existAttr;
                DoSelfDescribedYaml.Dto.IncludeAttribute includeAttr = (DoSelfDescribedYaml.Dto.IncludeAttribute) curAttr;

                // Include entries are copied property by property and appended when new. Equal
                // includes are left as they are, because no nested merger is given.
                merge0(existIncludeAttr, 
                        includeAttr, 
                        DoSelfDescribedYaml.Dto.IncludeAttribute::getIncludes,
                        include -> {
                            DoSelfDescribedYaml.Dto.IncludeAttribute.Include newInclude = new DoSelfDescribedYaml.Dto.IncludeAttribute.Include();
                            BeanUtil.copyProperties(include, newInclude);
                            return newInclude;
                        },
                        null);
            }
            else if (curAttr instanceof DoSelfDescribedYaml.Dto.ExcludeAttribute) {
                DoSelfDescribedYaml.Dto.ExcludeAttribute existExcludeAttr = (DoSelfDescribedYaml.Dto.ExcludeAttribute) existAttr;
                DoSelfDescribedYaml.Dto.ExcludeAttribute excludeAttr = (DoSelfDescribedYaml.Dto.ExcludeAttribute) curAttr;

                merge0(existExcludeAttr, 
                        excludeAttr, 
                        DoSelfDescribedYaml.Dto.ExcludeAttribute::getExcludes,
                        s -> s,
                        null);
            }
            else if (!(curAttr instanceof DoSelfDescribedYaml.Dto.CustomAttribute)) {
                // CustomAttribute has no nested list, so it is skipped silently; any other
                // attribute type is only logged and not merged.
                logger.info("尚未处理该类型DTO属性");
            }
        };
    }

    /**
     * Each copy replaces a null list with an empty one, because merge0 iterates the existing
     * attribute's list without a null check.
     */
    private Function<IDtoAttribute, IDtoAttribute> dtoAttributeDeepCopy() {
        return attribute -> {
            if (attribute instanceof DoSelfDescribedYaml.Dto.IncludeAttribute) {
                DoSelfDescribedYaml.Dto.IncludeAttribute includeAttribute = new DoSelfDescribedYaml.Dto.IncludeAttribute();
                BeanUtil.copyProperties(attribute, includeAttribute);

                if (includeAttribute.getIncludes() == null) {
                    includeAttribute.setIncludes(new LinkedList<>());
                }
                else {
                    includeAttribute.setIncludes(new ArrayList<>(new HashSet<>(includeAttribute.getIncludes())));
                }

                return includeAttribute;
            }
            else if (attribute instanceof DoSelfDescribedYaml.Dto.ExcludeAttribute) {
                DoSelfDescribedYaml.Dto.ExcludeAttribute excludeAttribute = new DoSelfDescribedYaml.Dto.ExcludeAttribute();
                BeanUtil.copyProperties(attribute, excludeAttribute);

                if (excludeAttribute.getExcludes() == null) {
                    excludeAttribute.setExcludes(new LinkedList<>());
                }
                else {
                    excludeAttribute.setExcludes(new ArrayList<>(new HashSet<>(excludeAttribute.getExcludes())));
                }

                return excludeAttribute;
            }
            else {
                // Any attribute that is neither include nor exclude, including unknown
                // implementations, comes back as a CustomAttribute, so its runtime type can change
                // in the copy.
                DoSelfDescribedYaml.Dto.CustomAttribute customAttribute = new DoSelfDescribedYaml.Dto.CustomAttribute();
                BeanUtil.copyProperties(attribute, customAttribute);
                return customAttribute;
            }
        };
    }

    /**
     * <a>eo合并到目标do</a>
     */
    private void mergeEo4DataObject(DoSelfDescribedYaml<IDtoAttribute> sourceDo, DoSelfDescribedYaml<IDtoAttribute> targetDo) {
        // eo深拷贝
        Function<DoSelfDescribedYaml.Eo, DoSelfDescribedYaml.Eo> eoDeepCopy = eo -> {
            DoSelfDescribedYaml.Eo newEo = new DoSelfDescribedYaml.Eo();
            BeanUtil.copyProperties(eo, newEo);

            // The attrs are rebuilt from the source eo, deduplicated through a HashSet; a missing
            // list becomes an empty LinkedList.
            if (eo.getAttrs() != null) {
                newEo.setAttrs(new ArrayList<>(new HashSet<>(eo.getAttrs())));
            }
            else {
                newEo.setAttrs(new LinkedList<>());
            }

            return newEo;
        };
        // eo attr深拷贝
        Function<DoSelfDescribedYaml.Eo.Attribute, DoSelfDescribedYaml.Eo.Attribute> eoAttrDeepCopy = attribute -> {
            DoSelfDescribedYaml.Eo.Attribute newAttr = new DoSelfDescribedYaml.Eo.Attribute();
            BeanUtil.copyProperties(attribute, newAttr);
            return newAttr;
        };

        // Eo attributes are merged with no nested consumer, so an attribute equal to an existing
        // one is dropped, not combined.
        merge0(
                targetDo,
                sourceDo,
                DoSelfDescribedYaml::getEos,
                eoDeepCopy,
                (existEo, newEo) -> merge0(
                        existEo, 
                        newEo, 
                        DoSelfDescribedYaml.Eo::getAttrs, 
                        eoAttrDeepCopy, 
                        null));
    }

    /**
     * 合并操作 <br/>
     * 将newE列表中不存在于targetE的对象深拷贝后加入targetE列表，已存在的对象交给nextMergeConsumer继续合并
     *
     * @param targetE targetDo
     * @param newE newDo
     * @param iterateFunction 获取对象属性列表
     * @param deepCopyFunction 深拷贝对象属性列表中的值 属性深拷贝
     * @param nextMergeConsumer 下一轮合并操作
     * @param <T> 泛型-不固定
     * @param <E> 泛型-不固定
     */
    private <E, T> void merge0(E targetE,
                                   E newE,
                                   Function<E, List<T>> iterateFunction,
                                   Function<T, T> deepCopyFunction,
                                   BiConsumer<T, T> nextMergeConsumer) {
        // 1. 深拷贝targetE中已存在的T，收集到map中
        Map<T, T> existTMap = new HashMap<>();
        // Unlike tList4NewE below, the target's list is not checked for null; every deep-copy
        // function in this class sets lists to non-null to allow this.
        for (T t : iterateFunction.apply(targetE)) {
            // The map stores copies, so a nested merge into an element that was already in the
            // target changes the copy, not the list entry. Elements appended in this call are the
            // same object in both places.
            T newT = deepCopyFunction.apply(t);
            existTMap.put(newT, newT);
        }

        // 2. 遍历当前newE对象中的所有T
        List<T> tList4NewE = iterateFunction.apply(newE);
        // A null source list means there is nothing to add, so the target stays as it is.
        if (tList4NewE == null) {
            return;
        }
        for (T t : tList4NewE) {
            // 2.1. deep copy一份
            T newT = deepCopyFunction.apply(t);

            // 2.2. 从选择的目标文件targetE中获取对应的T
            T existT = existTMap.get(t);
            if (existT == null) {
                // 2.3. 将当前新do文件中T加入到目标existDo列表中
                iterateFunction.apply(targetE).add(newT);
                // 2.4. 代表这是一个新增的属性,那么也就没有合并的必要,即使这个属性内部还有属性-也追随它的父字段合并操作
                existTMap.put(newT, newT);
            }
            else {
                // 2.5. 存在已存在属性,则合并
                if (nextMergeConsumer != null) {
                    // existT is the element already kept and newT the fresh copy, so nested
                    // mergers add newT's children into existT.
                    nextMergeConsumer.accept(existT, newT);
                }
            }
        }
    }
}
