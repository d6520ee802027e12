/*
 * Describes a possibly generic type as a name plus nested parameter types and renders it as source
 * text such as "Map<String, List<Long>>". There are two renderings: buildStr recurses through
 * buildStr, and getTypeName recurses through getTypeName, and both wrap the comma-joined arguments
 * in angle brackets.
 */
package com.brasanor.huieryun.xmeta.fodel;

import java.util.List;
import java.util.stream.Collectors;

public class ParamFodel {

    private String type;
    private String typePackage;
    private String typeName;
    private List<ParamFodel> generics;

    public String buildStr(){
        String result = this.typeName;
        String genericsStr = this.buildGenericsStr();
        if (genericsStr != null && !"".equals(genericsStr)){
            result += "<"+ genericsStr +">";
        }
        return  result;
    }

    /**
     * Returns an empty string when generics is null or empty, so buildStr then adds no brackets.
     */
    public String buildGenericsStr(){
        if (this.generics != null && this.generics.size() > 0){
            return this.generics.stream().map(e -> e.buildStr()).collect(Collectors.joining(", "));
        }
        return "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypePackage() {
        return typePackage;
    }

    public void setTypePackage(String typePackage) {
        this.typePackage = typePackage;
    }

    /**
     * Returns the stored name followed by the rendered arguments: typeName "List" with one generic
     * "Long" gives "List<Long>", while the field itself still holds only "List".
     */
    public String getTypeName() {
        StringBuffer genericsType = null;
        if(generics != null) {
            for (ParamFodel genericsTypeFodel : generics) {
                if (genericsType == null) {
                    genericsType = new StringBuffer("<").append(genericsTypeFodel.getTypeName());
                } else {
                    genericsType.append(", ").append(genericsTypeFodel.getTypeName());
                }
            }
        }
        return this.typeName + (genericsType == null ? "" : genericsType.append(">").toString());
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<ParamFodel> getGenerics() {
        return generics;
    }

    public void setGenerics(List<ParamFodel> generics) {
        this.generics = generics;
    }
}
