/*
 * Holds the settings of one type definition: class name, imports, annotations, parent type, table,
 * attribute maps, remark, container name and generation flags. It extends BundleYaml but keeps its
 * own bundle code and version, which the overridden accessors use. patchInherit fills a default
 * parent type from the object kind when none was given.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.brasanor.huieryun.meta.annotation.ObjectType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeDefYaml extends BundleYaml {
    /**
     * Public, static and not final, so reassigning it changes the DTO default for every later
     * patchInherit call.
     */
    public static String DEF_DTO_INHERIT = "com.brasanor.vo.BaseVo";

    protected String clazz;
    protected Set<String> imports;
    protected Set<String> annotations;
    protected String inherit;
    protected String table;

    /**
     * Starts as false, but setAppend accepts null, so isAppend can return null.
     */
    protected Boolean append = false;

    /**
     * Each map holds one attribute's untyped settings; the list is stored and returned as given.
     */
    protected List<Map<String, ?>> attrs;
    protected String remark;

    protected String containerName;

    /**
     * The overridden bundle accessors below read and write these two fields.
     */
    protected String bundleCode;
    protected String bundleVersion;

    protected EoBizFeaturesYaml bizFeatures; //业务特性
    /**
     * A primitive, so an unset value reads as false.
     */
    protected boolean chainReturn4setter;
    /**
     * Unlike append, this has no default and stays null until set.
     */
    protected Boolean skipAttrAutoAppend; //跳过自动为属性添加功能

    public TypeDefYaml() {
    }

    public TypeDefYaml(BundleYaml bundleYaml) {
        super(bundleYaml);
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getInherit() {
        return inherit;
    }

    public void setInherit(String inherit) {
        this.inherit = inherit;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Boolean isAppend() {
        return append;
    }

    public void setAppend(Boolean append) {
        this.append = append;
    }

    public List<Map<String, ?>> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<Map<String, ?>> attrs) {
        this.attrs = attrs;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    @Override
    public String getBundleCode() {
        return bundleCode;
    }

    @Override
    public void setBundleCode(String bundleCode) {
        this.bundleCode = bundleCode;
    }

    @Override
    public String getBundleVersion() {
        return bundleVersion;
    }

    @Override
    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public EoBizFeaturesYaml getBizFeatures() {
        return bizFeatures;
    }

    public void setBizFeatures(EoBizFeaturesYaml bizFeatures) {
        this.bizFeatures = bizFeatures;
    }

    public Set<String> getImports() {
        return imports;
    }

    public void setImports(Set<String> imports) {
        this.imports = imports;
    }

    public boolean isChainReturn4setter() {
        return chainReturn4setter;
    }

    public void setChainReturn4setter(boolean chainReturn4setter) {
        this.chainReturn4setter = chainReturn4setter;
    }

    public Boolean isSkipAttrAutoAppend() {
        return skipAttrAutoAppend;
    }

    public void setSkipAttrAutoAppend(Boolean skipAttrAutoAppend) {
        this.skipAttrAutoAppend = skipAttrAutoAppend;
    }

    public Set<String> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(Set<String> annotations) {
        this.annotations = annotations;
    }

    @Override
    public String toString() {
        return this.clazz;
    }

    /**
     * Only acts when inherit is null, so an explicit parent is kept. Example: EO gives
     * com.brasanor.eo.BaseEo, DTO gives DEF_DTO_INHERIT. A null objectType makes the switch throw
     * NullPointerException.
     */
    public void patchInherit(ObjectType objectType) {
        if (this.getInherit() == null) {
            switch (objectType) {
                case EO:
                    this.setInherit("com.brasanor.eo.BaseEo");
                    break;
                case DTO:
                    this.setInherit(TypeDefYaml.DEF_DTO_INHERIT);
                    break;
                default:
                    // Any other kind is reported on standard output without an exception, and
                    // inherit stays null.
                    System.out.println("类型无法识别:" + objectType);
                    break;
            }
        }
    }
}
