/*
 * One class definition as read from YAML: class name, parent class, table, append flag, attribute
 * maps and remark. The loader stamps the source container name on it after parsing. patchInherit
 * supplies a default parent class, chosen by object type, when none was given.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.brasanor.huieryun.meta.annotation.ObjectType;

import java.util.List;
import java.util.Map;

public class TypeDefYaml {

    /**
     * The field is public and not final, and patchInherit reads it at call time, so a change here
     * alters the default DTO parent.
     */
    public static String DEF_DTO_INHERIT = "com.brasanor.dto.BaseReqDto";

    protected String clazz;
    protected String inherit;
    protected String table;
    /**
     * Defaults to false, so a definition that leaves out append counts as a base in a non-EO
     * bucket.
     */
    protected Boolean append = Boolean.FALSE;
    /**
     * Attributes stay as the raw maps SnakeYAML builds, with no conversion of their values.
     */
    protected List<Map<String, ?>> attrs;
    protected String remark;
    /**
     * 标记定义数据来源
     */
    protected String containerName;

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
    public String toString() {
        // Prints only the class name, which can be null.
        return clazz;
    }

    public void patchInherit(ObjectType objectType) {
        // Fills in a parent only when none is set, so an explicit value, even an empty string, is
        // kept. EO gets the base entity class and DTO gets DEF_DTO_INHERIT. Any other type prints
        // a message and leaves inherit null.
        if (this.getInherit() == null) {
            switch (objectType) {
                case EO:
                    this.setInherit("com.brasanor.eo.BaseEo");
                    break;
                case DTO:
                    this.setInherit(TypeDefYaml.DEF_DTO_INHERIT);
                    break;
                default:
                    System.out.println("类型无法识别:" + objectType);
                    break;
            }

        }
    }
}
