/*
 * Template model for a generated class that converts between a DTO and an EO, adding the simple
 * and fully qualified names of both types to the inherited type model. Setters return this so
 * calls can be chained.
 */
package com.brasanor.huieryun.xmeta.fodel;

/**
 * 由Dto转换到Eo的转换代码类
 */
public class ConvertorFodel extends AbstractTypeFodel {

    protected String eoTypeName;

    protected String eoFullTypeName;

    protected String dtoTypeName;

    protected String dtoFullTypeName;

    /**
     * Equality rests only on clazz, so two models for the same generated class are equal even if
     * their DTO or EO names differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConvertorFodel that = (ConvertorFodel) o;

        return getClazz().equals(that.getClazz());
    }

    @Override
    public int hashCode() {
        // Hashes the same clazz value that equals compares; a null clazz throws
        // NullPointerException here.
        return clazz.hashCode();
    }

    public String getEoTypeName() {
        return eoTypeName;
    }

    public ConvertorFodel setEoTypeName(String eoTypeName) {
        this.eoTypeName = eoTypeName;
        return this;
    }

    public String getEoFullTypeName() {
        return eoFullTypeName;
    }

    public ConvertorFodel setEoFullTypeName(String eoFullTypeName) {
        this.eoFullTypeName = eoFullTypeName;
        return this;
    }

    public String getDtoTypeName() {
        return dtoTypeName;
    }

    public ConvertorFodel setDtoTypeName(String dtoTypeName) {
        this.dtoTypeName = dtoTypeName;
        return this;
    }

    public String getDtoFullTypeName() {
        return dtoFullTypeName;
    }

    public ConvertorFodel setDtoFullTypeName(String dtoFullTypeName) {
        this.dtoFullTypeName = dtoFullTypeName;
        return this;
    }
}
