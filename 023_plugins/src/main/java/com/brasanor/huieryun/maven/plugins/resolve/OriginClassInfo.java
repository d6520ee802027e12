/*
 * Carries one matched class together with the import statements and property definitions gathered
 * from its extension source, in the form JavaFileParser passes to its callback.
 */
package com.brasanor.huieryun.maven.plugins.resolve;

import com.brasanor.huieryun.maven.plugins.definition.PropertyDefinition;

import java.util.Set;

public class OriginClassInfo {
    private Class<?> originalClass;
    private Set<String> extensionImports;
    private Set<PropertyDefinition> extensionProperties;

    /**
     * Keeps the given sets by reference. In JavaFileParser the import set is shared by all targets
     * from one file.
     */
    public OriginClassInfo(Class<?> originalClass, Set<String> extensionImports, Set<PropertyDefinition> extensionProperties) {
        this.originalClass = originalClass;
        this.extensionImports = extensionImports;
        this.extensionProperties = extensionProperties;
    }

    public Class<?> getOriginalClass() {
        return originalClass;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public OriginClassInfo setOriginalClass(Class<?> originalClass) {
        this.originalClass = originalClass;
        return this;
    }

    public Set<String> getExtensionImports() {
        return extensionImports;
    }

    public OriginClassInfo setExtensionImports(Set<String> extensionImports) {
        this.extensionImports = extensionImports;
        return this;
    }

    public Set<PropertyDefinition> getExtensionProperties() {
        return extensionProperties;
    }

    public OriginClassInfo setExtensionProperties(Set<PropertyDefinition> extensionProperties) {
        this.extensionProperties = extensionProperties;
        return this;
    }
}
