/*
 * Carries one bundle's base description together with its settings, options and dependent
 * settings, reusing the nested Setting, Option and DepdSetting types of BundleSettingRespDto.
 * BundleLiquibase reads the inherited artifact id and the base's dependency list to learn which
 * bundles depend on which.
 */
package com.brasanor.huieryun.liquibase.dto.response;

import com.brasanor.huieryun.liquibase.dto.BundleBaseDto;

import java.util.List;

public class BundleBaseSettingRespDto extends BundleBaseDto {

    /**
     * BundleLiquibase treats a null base, or a base without dependencies, as a bundle that depends
     * on nothing.
     */
    private BundleBaseRespDto base;

    private List<BundleSettingRespDto.Setting> settings;

    private List<BundleSettingRespDto.Option> options;

    private List<BundleSettingRespDto.DepdSetting> depdSettings;

    public BundleBaseRespDto getBase() {
        return base;
    }

    public void setBase(BundleBaseRespDto base) {
        this.base = base;
    }

    public List<BundleSettingRespDto.Setting> getSettings() {
        return settings;
    }

    public void setSettings(List<BundleSettingRespDto.Setting> settings) {
        this.settings = settings;
    }

    public void setOptions(List<BundleSettingRespDto.Option> options) {
        this.options = options;
    }

    public List<BundleSettingRespDto.Option> getOptions() {
        return options;
    }

    public List<BundleSettingRespDto.DepdSetting> getDepdSettings() {
        return depdSettings;
    }

    public void setDepdSettings(List<BundleSettingRespDto.DepdSetting> depdSettings) {
        this.depdSettings = depdSettings;
    }
}
