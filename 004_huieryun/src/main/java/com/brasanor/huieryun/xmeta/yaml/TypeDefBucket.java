/*
 * Gathers every definition of one class into a single base definition, plus any extension
 * definitions and the module type that came with the base. The object type is set when the loader
 * creates the bucket, and addTypeDef uses it to sort each incoming definition.
 */
package com.brasanor.huieryun.xmeta.yaml;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.meta.annotation.ObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.shared.utils.StringUtils;

public class TypeDefBucket {

    private ObjectType objectType;
    private ModuleType moduleType;
    private TypeDefYaml baseDef;
    private List<TypeDefYaml> extDef = new ArrayList<>();

    public TypeDefYaml getBaseDef() {
        return baseDef;
    }

    public void setBaseDef(TypeDefYaml baseDef) {
        this.baseDef = baseDef;
    }

    public List<TypeDefYaml> getExtDef() {
        return extDef;
    }

    public void setExtDef(List<TypeDefYaml> extDef) {
        this.extDef = extDef;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public void addTypeDef(TypeDefYaml typeDefYaml, ModuleType moduleType) {
        if (ObjectType.EO.equals(this.getObjectType())) {
            // For EO, a definition with a non-blank table is the base. A null, empty or whitespace
            // table makes it an extension. A later base replaces the earlier one along with its
            // module type.
            if (StringUtils.isBlank(typeDefYaml.getTable())) {
                extDef.add(typeDefYaml);
            } else {
                this.baseDef = typeDefYaml;
                this.moduleType = moduleType;
            }
        } else {
            // For any other object type, append false makes the definition the base and append
            // true makes it an extension.
            if (!typeDefYaml.isAppend()) {
                this.baseDef = typeDefYaml;
                this.moduleType = moduleType;
            } else {
                extDef.add(typeDefYaml);
            }
        }
    }

    /**
     * Returns the base, or throws if none was loaded. The message names the class of the first
     * extension when there is one and is empty otherwise.
     */
    public TypeDefYaml validateBaseDef() {
        TypeDefYaml typeDefYaml = this.getBaseDef();
        if (null == typeDefYaml) {
            String clazz = "";
            if (this.getExtDef().size() > 0) {
                clazz = this.getExtDef().get(0).getClazz();
            }
            throw new RuntimeException("xmetaInfo 没有加载到基础定义 " + clazz + ", 如果是EO，则可能没有设置table");
        }
        return typeDefYaml;
    }
}
