/*
 * Holds the bundle code and version shared by yaml definitions, with a copy constructor.
 */
package com.brasanor.huieryun.xmeta.yaml;

/**
 * 所属功能包信息，yaml定义的公共部分
 */
public class BundleYaml {

    private String bundleCode;
    private String bundleVersion;

    public BundleYaml() {
    }

    /**
     * Copies both fields; a null source leaves both fields null instead of throwing.
     */
    public BundleYaml(BundleYaml bundleYaml) {
        if (bundleYaml != null) {
            setBundleCode(bundleYaml.getBundleCode());
            setBundleVersion(bundleYaml.getBundleVersion());
        }
    }

    public String getBundleCode() {
        return bundleCode;
    }

    public void setBundleCode(String bundleCode) {
        this.bundleCode = bundleCode;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }
}
