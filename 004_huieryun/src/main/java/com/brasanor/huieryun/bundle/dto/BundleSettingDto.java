/*
 * Lombok data model for bundle settings: the bundle's groupId, artifactId and version, its setting
 * items, their options, and the settings each option depends on. The nested enums each wrap a
 * fixed Integer code that is read through getValue rather than through ordinal.
 */
package com.brasanor.huieryun.bundle.dto;

import java.util.List;

import lombok.Data;

/**
 * 功能包配置项、选项及选项依赖的配置项
 */
@Data
public class BundleSettingDto {

    private String groupId;
    private String artifactId;
    private String version;
    private List<Setting> settings;
    private List<Option> options;
    private List<DepdSetting> depdSettings;

    /**
     * 配置项
     */
    @Data
    public static class Setting {
        private String code;
        private String name;
        private String descr;
        private String capabilityCode;
        private Integer viewVisible;
        private Integer editType;
        private Integer valueType;
        private Integer isMultiChoice;
        private Integer optionSourceType;
        private Integer abortPolicy;
        private Integer execMechanism;
        private String valueScope;
        private String defaultValue;
        private String parameter;
        /**
         * Options can sit both here and in the top-level options list; Option's own settingCode
         * field lets an entry in that list refer to a setting by code.
         */
        private List<Option> options;
    }

    /**
     * 配置项的选项
     */
    @Data
    public static class Option {
        private String settingCode;
        private String code;
        private String value;
        private String name;
        private String descr;
        private Integer sort;
        private Integer isDefault;
    }

    /**
     * 选项依赖的配置项
     */
    @Data
    public static class DepdSetting {
        private String settingCode;
        private String optionCode;
        /**
         * One option can depend on several settings, so the depended-on codes form a list.
         */
        private List<String> depdSettingCode;
    }

    /**
     * 页面是否可见
     */
    public enum ViewVisible {
        /**
         * Only one constant, YES with code 1; no constant exists for any other value.
         */
        YES(1);

        private final Integer value;

        ViewVisible(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * 编辑方式，与CubeParam.SettingEditType一致
     */
    public enum EditType {
        /**
         * Codes start at 1, so for each constant getValue() is ordinal() plus one.
         */
        INPUT(1),
        SELECT(2);

        private final Integer value;

        EditType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * 值类型，前5个与ValueTypeConstants一致
     */
    public enum ValueType {
        /**
         * Codes run from 0 to 9 in declaration order, so ordinal() equals getValue() for every
         * constant; inserting a constant mid-list would break that equality.
         */
        STRING(0),
        INTEGER(1),
        BOOLEAN(2),
        DATE(3),
        DECIMAL(4),
        ENUM(5),
        TABULAR(6),
        TIME_SLOT(7),
        SPI_EXT(8),
        DOMAIN_EVENT_EXT(9);

        private final Integer value;

        ValueType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * 是否多选，与CubeExt.MultiChoice一致
     */
    public enum MultiChoice {
        /**
         * NO maps to 0 and YES maps to 1.
         */
        NO(0),
        YES(1);

        private final Integer value;

        MultiChoice(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * 领域事件是否发送
     */
    public enum SendFlag {
        /**
         * A single constant, YES with code 1, the same shape as ViewVisible.
         */
        YES(1);

        private final Integer value;

        SendFlag(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }
}
