/*
 * Builds two JSON resources from the module's classes marked with DomainEvent: a settings file
 * with one selectable setting per event class, and a DTO description of the same classes. execute
 * gathers the annotated classes through the inherited getModuleClasses, turns each into a setting
 * through readDomainEvent and parseDomainEvent, stamps the project coordinates on the result and
 * writes both files with the inherited writeFile. Code, capability code, topic and tag go through
 * PropertyUtil.replacePlaceHolder, and a single PropertyUtil.getProperties call is made before any
 * setting is built.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.BundleSettingDto;
import com.brasanor.huieryun.bundle.dto.DtoJson;
import com.brasanor.huieryun.bundle.util.PropertyUtil;
import com.brasanor.huieryun.yira.annotation.DomainEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.CollectionUtils;

/**
 * 领域事件扫描
 */
public class EventScanMojo extends BaseScanMojo {

    public EventScanMojo(MavenProject mavenProject, Log log) {
        super(mavenProject, log);
    }

    /**
     * Every exception is caught and only logged, so a failed scan does not fail the build; a
     * failure before the first write leaves neither file written.
     */
    @Override
    public void execute() {
        try {
            List<Class<?>> classes = getModuleClasses();
            List<Class> eventClassList = classes.stream()
                    .filter(clazz -> clazz.isAnnotationPresent(DomainEvent.class))
                    .collect(Collectors.toList());

            // With no annotated classes this is an empty list, and the settings file is still
            // written with empty settings.
            List<BundleSettingDto.Setting> settings = readDomainEvent(eventClassList);

            BundleSettingDto projectSettings = new BundleSettingDto();

            projectSettings.setGroupId(this.groupId);
            projectSettings.setArtifactId(this.parentArtifactId);
            projectSettings.setVersion(this.version);

            projectSettings.setSettings(settings);

            // The settings file is written before the DTO step, so it exists even when the DTO
            // step returns early or throws.
            writeFile(projectSettings, BundleConstants.DOMAIN_EVENT_LOCATION);

            DtoJson dtoJson = DtoScanMojo.getDtoJson(eventClassList);

            // A null DTO description skips only the second file.
            if (dtoJson == null) {
                return;
            }
            dtoJson.setArtifactId(this.parentArtifactId);
            dtoJson.setGroupId(this.groupId);
            dtoJson.setVersion(this.version);

            writeFile(dtoJson, BundleConstants.RESOURCE_EVENT_DTO_LOCATION);

        } catch (Exception e) {
            log.error("生成领域事件文件失败", e);
        }
    }

    /**
     * Returns a new empty list for a null or empty input without calling
     * PropertyUtil.getProperties.
     */
    private List<BundleSettingDto.Setting> readDomainEvent(List<Class> classes) {
        List<BundleSettingDto.Setting> settings = new ArrayList<>();

        if (CollectionUtils.isEmpty(classes)) {
            return settings;
        }

        // The return value is discarded; the call runs once, before any placeholder replacement in
        // parseDomainEvent.
        PropertyUtil.getProperties(mavenProject, log);
        settings = classes.stream()
                .map(clazz -> parseDomainEvent(clazz, (DomainEvent) clazz.getAnnotation(DomainEvent.class)))
                .collect(Collectors.toList());
        return settings;

    }

    /**
     * Name and description are copied as written, while code, capability code, topic and tag pass
     * through placeholder replacement.
     */
    private BundleSettingDto.Setting parseDomainEvent(Class clazz, DomainEvent domainEvent) {
        BundleSettingDto.Setting setting = new BundleSettingDto.Setting();

        setting.setViewVisible(BundleSettingDto.ViewVisible.YES.getValue());
        setting.setIsMultiChoice(BundleSettingDto.MultiChoice.YES.getValue());
        setting.setCode(PropertyUtil.replacePlaceHolder(domainEvent.code()));
        setting.setCapabilityCode(PropertyUtil.replacePlaceHolder(domainEvent.capabilityCode()));
        setting.setName(domainEvent.name());
        setting.setDescr(domainEvent.descr());
        setting.setEditType(BundleSettingDto.EditType.SELECT.getValue());
        setting.setValueType(BundleSettingDto.ValueType.DOMAIN_EVENT_EXT.getValue());

        log.info("替换前topic：" + domainEvent.topic() + "，替换前tag：" + domainEvent.tag());
        // The parameter is stored as a JSON string; for an event class com.example.OrderCreated it
        // holds sendFlag, the replaced topic and tag, and dtoCode "com.example.OrderCreated".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sendFlag", BundleSettingDto.SendFlag.YES.getValue());
        jsonObject.put("topic", PropertyUtil.replacePlaceHolder(domainEvent.topic()));
        jsonObject.put("tag", PropertyUtil.replacePlaceHolder(domainEvent.tag()));
        // getCanonicalName writes a nested class as Outer.Inner, with a dot instead of the dollar
        // sign of getName.
        jsonObject.put("dtoCode", clazz.getCanonicalName());
        setting.setParameter(jsonObject.toJSONString());
        log.info("替换后topic：" + jsonObject.getString("topic") + "，替换后tag：" + jsonObject.getString("tag"));

        return setting;
    }
}
