/*
 * Base template model for a generated type, holding its package, names, parent type, attributes,
 * imports, class annotations, defining modules and referenced types. Imports, container names and
 * references are gathered through add methods that filter their input or create the set on first
 * use. clazz is derived from typePackage and typeName only when rebuildClazz is called.
 */
package com.brasanor.huieryun.xmeta.fodel;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;
import lombok.Setter;

/**
 * 类型（EO、DTO等）的模板数据模型
 */
@Getter
@Setter
public abstract class AbstractTypeFodel {

    /**
     * 类全名
     */
    protected String clazz;
    protected String typePackage;
    /**
     * 类简单名
     */
    protected String typeName;
    /**
     * 父类
     */
    protected String typeInherit;
    protected String remark;
    /**
     * 实体名，如DemoEo的实体名为Demo
     */
    protected String entityName;
    protected String basePackage;
    protected ModuleType moduleType;
    protected ObjectType objectType;
    protected List<AbstractAttrFodel> attrs;
    /**
     * setter是否返回this
     */
    protected boolean chainReturn4setter;
    /**
     * 需要import的类
     */
    protected Set<String> typeImportSet = new HashSet<>();
    /**
     * 类上的注解，如 @Table(name = "t")
     */
    protected List<String> annoAttrs = new ArrayList<>();
    /**
     * 定义此类型的模块（yaml所在模块）
     */
    protected Set<String> containerNames = new LinkedHashSet<>();
    /**
     * 属性引用的类型
     */
    protected Set<String> refClazz;
    /**
     * 扩展定义文件名的后缀
     */
    protected int randomNum;

    /**
     * Ignores null; the LinkedHashSet keeps names in first-added order and drops duplicates.
     */
    public void addContainerName(String containerName) {
        if (containerName != null) {
            containerNames.add(containerName);
        }
    }

    public void addTypeImport(String fqcn) {
        // Only dotted names outside java.lang are kept, e.g. java.util.List is added while
        // java.lang.String and a bare List are dropped, since neither needs an import.
        if (fqcn != null && fqcn.contains(".") && !fqcn.startsWith("java.lang.")) {
            typeImportSet.add(fqcn);
        }
    }

    /**
     * Throws NullPointerException if the set itself is null; null elements are filtered out by
     * addTypeImport.
     */
    public void addAllTypeImport(Set<String> fqcns) {
        fqcns.forEach(this::addTypeImport);
    }

    /**
     * Unlike typeImportSet, refClazz starts null and is created on the first add, so getRefClazz
     * returns null until then; a null argument is stored as is.
     */
    public void addRef(String refClazz) {
        if (this.refClazz == null) {
            this.refClazz = new LinkedHashSet<>();
        }
        this.refClazz.add(refClazz);
    }

    public void setRandomNum() {
        // Picks a value from 1000 to 9999, because the upper bound of nextInt is exclusive, so the
        // number always has four digits.
        this.randomNum = ThreadLocalRandom.current().nextInt(1000, 10000);
    }

    /**
     * Returns the simple name, the same value as typeName.
     */
    public String getClazzName() {
        return typeName;
    }

    public void rebuildClazz() {
        // Must be called again after typePackage or typeName changes, because clazz is not kept in
        // sync; a null package gives a name such as null.Demo.
        this.clazz = typePackage + "." + typeName;
    }
}
