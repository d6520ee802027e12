/*
 * Collects one EO's descriptive strings (class, package, name, remark, entity name, base package)
 * with the ApiFodel entries merged under it and the imports their types need. Both sets start as
 * null and are created on the first add call. The raw getters can therefore return null, while
 * getApiFodelList and getTypeImports always return a new, possibly empty, list or array. Because
 * storage is a HashSet, repeated adds of equal entries keep one copy, and iteration order is not
 * insertion order.
 */
package com.brasanor.huieryun.xmeta.rase.fodel;

import com.brasanor.huieryun.xmeta.fodel.ApiFodel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @description: eo 和 api list 的合并对象, 按 eo 来合并
 */
@SuppressWarnings("ALL")
public class EoApiMergeFodel {

    private String eoClazz;
    private String eoPackage;
    private String eoName;
    private String eoRemark;
    private String entityName;
    private String basePackage;
    private Set<ApiFodel> apiFodels;

    private Set<String> typeImportSet;

    public String getEoClazz() {
        return eoClazz;
    }

    public void setEoClazz(String eoClazz) {
        this.eoClazz = eoClazz;
    }

    public String getEoPackage() {
        return eoPackage;
    }

    public void setEoPackage(String eoPackage) {
        this.eoPackage = eoPackage;
    }

    public String getEoName() {
        return eoName;
    }

    public void setEoName(String eoName) {
        this.eoName = eoName;
    }

    public String getEoRemark() {
        return eoRemark;
    }

    public void setEoRemark(String eoRemark) {
        this.eoRemark = eoRemark;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getBasePackage() {
        return basePackage;
    }

    public void setBasePackage(String basePackage) {
        this.basePackage = basePackage;
    }

    public Set<ApiFodel> getApiFodels() {
        return apiFodels;
    }

    /**
     * Copies the set into a fresh list, so callers may change the result without touching the
     * stored set.
     */
    public List getApiFodelList() {
        return apiFodels != null ? new ArrayList<>(apiFodels) : new ArrayList<>();
    }

    public void addApiFodels(ApiFodel apiFodel) {
        if (apiFodels == null) {
            apiFodels = new HashSet<>();
        }
        apiFodels.add(apiFodel);
    }

    public Set<String> getTypeImportSet() {
        return typeImportSet;
    }

    public String[] getTypeImports() {
        if (typeImportSet != null) {
            return typeImportSet.toArray(new String[0]);
        }
        return new String[0];
    }

    /**
     * Names starting with java.lang. are dropped because they need no import: java.lang.String is
     * skipped and java.util.Date is stored. A null argument throws NullPointerException.
     */
    public void addTypeImport(String fqcn) {
        if (!fqcn.startsWith("java.lang.")) {
            if (typeImportSet == null) {
                typeImportSet = new HashSet<>();
            }
            typeImportSet.add(fqcn);
        }
    }
}
