/*
 * Scans a module's compiled classes for extension implementations and domain-event listeners, then
 * writes two JSON descriptors: the selectable options for each setting, and the settings each
 * option depends on. execute runs readSpiExt and then readDomainEventListener, joins their option
 * and dependency lists, and writes them with writeFile to SETTING_OPTION_LOCATION and
 * OPTION_SETTING_RELATION_LOCATION. An option's setting code is either the extension interface
 * name or the event code, and its code and value are the implementing class name. Dependencies
 * come from CubeResource fields, found by readDepdSettingCode.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.cube.utils.Pair;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.BundleSettingDto;
import com.brasanor.huieryun.bundle.util.PropertyUtil;
import com.brasanor.huieryun.domainevent.IDomainEventListener;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.yira.ICubeExtension;
import com.brasanor.huieryun.yira.annotation.CubeExtImpl;
import com.brasanor.huieryun.yira.annotation.CubeResource;
import com.brasanor.huieryun.yira.annotation.DomainEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.CollectionUtils;

public class BizScanMojo extends BaseScanMojo {

    public BizScanMojo(MavenProject mavenProject, Log log) {
        super(mavenProject, log);
    }

    @Override
    public void execute() {
        try {
            List<Class<?>> classes = getModuleClasses();
            // With no classes found nothing is written, so any existing descriptor files are left
            // as they are.
            if (CollectionUtils.isEmpty(classes)) {
                return;
            }
            // Called before the scans, ahead of the PropertyUtil.replacePlaceHolder calls on event
            // codes.
            PropertyUtil.getProperties(mavenProject, log);
            Pair<List<BundleSettingDto.Option>, List<BundleSettingDto.DepdSetting>> pairOption = readSpiExt(classes);
            // The Pair fields are cast back to collections and copied into new lists, so the
            // event-listener results can be appended afterwards.
            List<BundleSettingDto.Option> options = new ArrayList<>((Collection<BundleSettingDto.Option>) pairOption.key);
            List<BundleSettingDto.DepdSetting> depdSettings = new ArrayList<>((Collection<BundleSettingDto.DepdSetting>) pairOption.value);
            pairOption = readDomainEventListener(classes);
            options.addAll((Collection<BundleSettingDto.Option>) pairOption.key);
            depdSettings.addAll((Collection<BundleSettingDto.DepdSetting>) pairOption.value);

            BundleSettingDto projectSettings = new BundleSettingDto();
            projectSettings.setGroupId(groupId);
            projectSettings.setArtifactId(artifactId);
            projectSettings.setVersion(version);
            projectSettings.setOptions(options);
            //生成所有options配置
            this.writeFile(projectSettings, BundleConstants.SETTING_OPTION_LOCATION);

            // The same DTO is reused for the second file: clearing settings and options leaves
            // only the coordinates and the dependency entries.
            projectSettings.setSettings(null);
            projectSettings.setOptions(null);
            projectSettings.setDepdSettings(depdSettings);
            //生成options关联settings配置
            this.writeFile(projectSettings, BundleConstants.OPTION_SETTING_RELATION_LOCATION);
        } catch (Exception e) {
            // A failure in either scan or either write is logged here under the option file's name
            // and is not rethrown.
            log.error("生成" + BundleConstants.SETTING_OPTION_LOCATION + "文件失败", e);
        }
    }

    private Pair<List<BundleSettingDto.Option>, List<BundleSettingDto.DepdSetting>> readSpiExt(List<Class<?>> classes) {
        List<BundleSettingDto.Option> options = new ArrayList<>();
        List<BundleSettingDto.DepdSetting> depdSettings = new ArrayList<>();
        if (CollectionUtils.isEmpty(classes)) {
            return new Pair<>(options, depdSettings);
        }
        //获取spi扩展的接口及实现
        Map<? extends Class<?>, List<Class<?>>> extPointMap = classes.stream().filter(implClazz -> (!implClazz.isInterface()) && ICubeExtension.class.isAssignableFrom(implClazz))
                .collect(Collectors.groupingBy(clazz -> findExtPoint(clazz)));
        //填配置choice值
        extPointMap.forEach((k, v) -> {
            // Classes are grouped by the interface that findExtPoint returns, which becomes the
            // setting code, and each implementation becomes one option. For example, FooImpl
            // implementing IBar, which extends ICubeExtension, yields setting code '...IBar' with
            // code and value '...FooImpl'. The filter excludes only interfaces, so abstract
            // classes are grouped too.
            List<BundleSettingDto.Option> settingOptions = v.stream().map(extPointImplClazz -> {
                BundleSettingDto.Option settingOption = new BundleSettingDto.Option();
                settingOption.setSettingCode(k.getCanonicalName());
                settingOption.setCode(extPointImplClazz.getCanonicalName());
                settingOption.setValue(extPointImplClazz.getCanonicalName());
                // Name, description and sort come from CubeExtImpl when it is present. Otherwise
                // the class is created through its no-arg constructor and asked for a name and
                // description, and sort is set to 0. If creation fails, the stack trace is printed
                // and the option is still added without a name or description.
                CubeExtImpl extPointImpl = extPointImplClazz.getAnnotation(CubeExtImpl.class);
                if (null != extPointImpl) {
                    settingOption.setName(extPointImpl.name());
                    settingOption.setDescr(extPointImpl.descr());
                    settingOption.setSort(extPointImpl.sort());
                } else {
                    try {
                        ICubeExtension extPointImplInstance = (ICubeExtension) extPointImplClazz.newInstance();
                        settingOption.setName(extPointImplInstance.getName());
                        settingOption.setDescr(extPointImplInstance.getDesc());
                        settingOption.setSort(0);
                    } catch (InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                //获取依赖配置
                List<String> depdSettingCodes = readDepdSettingCode(extPointImplClazz);
                // A dependency entry is added only when the implementation declares at least one
                // CubeResource field.
                if (!CollectionUtils.isEmpty(depdSettingCodes)) {
                    BundleSettingDto.DepdSetting depdSetting = new BundleSettingDto.DepdSetting();
                    depdSetting.setSettingCode(settingOption.getSettingCode());
                    depdSetting.setOptionCode(settingOption.getCode());
                    depdSetting.setDepdSettingCode(depdSettingCodes);
                    depdSettings.add(depdSetting);
                }
                return settingOption;
            }).collect(Collectors.toList());
            options.addAll(settingOptions);
        });
        return new Pair<>(options, depdSettings);
    }

    /**
     * Walks the class and then its superclasses, returning the first directly declared interface
     * that is assignable to ICubeExtension. That interface may be ICubeExtension itself or any
     * interface extending it, however indirectly.
     */
    private static Class<?> findExtPoint(Class<?> clazz) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            Class<?> extPoint = Arrays.stream(current.getInterfaces()).filter(extPointClazz -> ICubeExtension.class.isAssignableFrom(extPointClazz))
                    .findFirst().orElse(null);
            if (null != extPoint) {
                return extPoint;
            }
        }
        // Reached only when no class in the chain declares such an interface. The exception leaves
        // the grouping in readSpiExt and ends execute with a logged error.
        throw new RuntimeException("获取扩展接口异常");
    }

    private Pair<List<BundleSettingDto.Option>, List<BundleSettingDto.DepdSetting>> readDomainEventListener(List<Class<?>> classes) {
        List<BundleSettingDto.Option> options = new ArrayList<>();
        List<BundleSettingDto.DepdSetting> depdSettings = new ArrayList<>();
        if (CollectionUtils.isEmpty(classes)) {
            return new Pair<>(options, depdSettings);
        }
        //获取领域事件订阅者和领域事件
        List<Class<?>> eventOptionClassList = classes.stream().filter(clazz -> {
            // Keeps concrete classes implementing IDomainEventListener or IMessageProcessor whose
            // message type, as resolved by getMessageType, is annotated with DomainEvent.
            if ((IDomainEventListener.class.isAssignableFrom(clazz) || IMessageProcessor.class.isAssignableFrom(clazz)) && !clazz.isInterface()
                    && !Modifier.isAbstract(clazz.getModifiers())) {
                Class<?> parameterType = getMessageType(clazz);
                if (null == parameterType) {
                    return false;
                }
                return getMessageType(clazz).isAnnotationPresent(DomainEvent.class);
            } else {
                return false;
            }
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(eventOptionClassList)) {
            return new Pair<>(options, depdSettings);
        }
        //填充配置领域事件值
        options = eventOptionClassList.stream().map(clazz -> {
            log.info("领域事件订阅者：" + clazz.getCanonicalName());
            log.info("领域事件DTO：" + getMessageType(clazz));
            DomainEvent domainEvent = getMessageType(clazz).getAnnotation(DomainEvent.class);
            //获取依赖配置
            List<String> depdSettingCodes = readDepdSettingCode(clazz);
            // The dependency entry's setting code is the event code after placeholder replacement,
            // matching the setting code of the option that parseDomainEventListener builds.
            if (!CollectionUtils.isEmpty(depdSettingCodes)) {
                BundleSettingDto.DepdSetting depdSetting = new BundleSettingDto.DepdSetting();
                depdSetting.setSettingCode(PropertyUtil.replacePlaceHolder(domainEvent.code()));
                depdSetting.setOptionCode(clazz.getCanonicalName());
                depdSetting.setDepdSettingCode(depdSettingCodes);
                depdSettings.add(depdSetting);
            }
            return parseDomainEventListener(clazz, domainEvent);
        }).collect(Collectors.toList());
        return new Pair<>(options, depdSettings);
    }

    /**
     * Looks only at the generic interfaces that the class itself declares, so a listener that gets
     * its interface from a superclass yields null and is dropped by the filter. It returns the
     * first type argument of IMessageProcessor or IDomainEventListener, reduced to its raw class
     * when that argument is generic; for example, IDomainEventListener<Wrapper<X>> gives Wrapper.
     */
    public static Class<?> getMessageType(Class<?> clazz) {
        Type[] genTypes = clazz.getGenericInterfaces();
        if (genTypes != null && genTypes.length > 0) {
            for (Type genType : genTypes) {
                if (genType instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType) genType;
                    if (IMessageProcessor.class.equals(parameterizedType.getRawType()) || IDomainEventListener.class.equals(parameterizedType.getRawType())) {
                        Type arguType = parameterizedType.getActualTypeArguments()[0];
                        return (Class<?>) (arguType instanceof ParameterizedType ? ((ParameterizedType) arguType).getRawType() : arguType);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one listener's option: the setting code is the event code with placeholders replaced,
     * code and value are the listener's canonical name, and name and description come from the
     * annotation. Sort is left unset.
     */
    private BundleSettingDto.Option parseDomainEventListener(Class<?> clazz, DomainEvent domainEvent) {
        BundleSettingDto.Option settingOption = new BundleSettingDto.Option();
        settingOption.setSettingCode(PropertyUtil.replacePlaceHolder(domainEvent.code()));
        settingOption.setCode(clazz.getCanonicalName());
        settingOption.setValue(clazz.getCanonicalName());
        settingOption.setName(domainEvent.name());
        settingOption.setDescr(domainEvent.descr());
        return settingOption;
    }

    /**
     * Collects the type names of fields declared directly on the class with CubeResource;
     * inherited fields are not seen, and a class with none gives an empty list. getName is used
     * here, so a nested type appears as Outer$Inner, unlike the canonical names used for option
     * codes.
     */
    private List<String> readDepdSettingCode(Class<?> clazz) {
        Field[] resourceFields = clazz.getDeclaredFields();
        List<String> depdSettingCodes = new ArrayList<>();
        for (Field field : resourceFields) {
            CubeResource cubeResource = field.getAnnotation(CubeResource.class);
            if (null != cubeResource) {
                depdSettingCodes.add(field.getType().getName());
            }
        }
        return depdSettingCodes;
    }
}
