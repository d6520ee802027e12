/*
 * Template model for a generated API interface: its names, path, methods and a filtered set of
 * imports. Equality and hash code depend only on the full class name, so hash-based sets and maps
 * keep one entry per interface class.
 */
package com.brasanor.huieryun.xmeta.fodel;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * API接口类的模板数据模型
 */
@Getter
@Setter
public class ApiFodel {

    private String projectName;
    /**
     * 接口类全名，如 com.demo.api.IDemoApi
     */
    private String clazz;
    private String apiPackage;
    /**
     * 接口类简单名
     */
    private String apiName;
    private String entityName;
    private String basePackage;
    /**
     * 请求路径前缀
     */
    private String path;
    private String groupName;
    private Boolean append;
    private List<ApiMethodFodel> methods;
    private Set<String> typeImportSet = new HashSet<>();

    public void addTypeImport(String fqcn) {
        // Same filter as in AbstractTypeFodel: only dotted names outside java.lang are kept.
        if (fqcn != null && fqcn.contains(".") && !fqcn.startsWith("java.lang.")) {
            typeImportSet.add(fqcn);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two models whose clazz is null count as equal; changing clazz while the object is in a
        // hash set breaks later lookups.
        return Objects.equals(clazz, ((ApiFodel) o).clazz);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clazz);
    }
}
