/*
 * Top-level class definition that adds a package and an import set to the shared class
 * description. Equality and hashing use the text pkg + "." + name, so a set keeps one definition
 * per qualified name; pkg "a.b" and name "C" give "a.b.C", and a null part is formatted as "null"
 * instead of throwing.
 */
package com.brasanor.huieryun.maven.plugins.definition;

import java.util.Set;

/**
 * 类定义/简化(类)扩展定义
 */
public class ExtensionDefinition extends BaseExtensionDefinition {

    String pkg;
    Set<String> imports;
    private boolean newInstance;

    public String getPkg() {
        return pkg;
    }

    public ExtensionDefinition setPkg(String pkg) {
        this.pkg = pkg;
        return this;
    }

    public Set<String> getImports() {
        return imports;
    }

    public ExtensionDefinition setImports(Set<String> imports) {
        this.imports = imports;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtensionDefinition p = (ExtensionDefinition) o;
        String realName = String.format("%s.%s", p.pkg, p.name);
        String thisRealName = String.format("%s.%s", this.pkg, this.name);

        return realName.equals(thisRealName);
    }

    @Override
    public int hashCode() {
        String thisRealName = String.format("%s.%s", this.pkg, this.name);
        return thisRealName.hashCode();
    }
}
