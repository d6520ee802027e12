/*
 * Holds a loaded class with its name and the classpath element it came from; the scanner reports
 * `sourcePath` in duplicate warnings and returns `clz`.
 */
package com.brasanor.huieryun.maven.plugins.vo;

public class ClassInfoVo {

    /**
     * 类名称
     */
    private String name;

    /**
     * 来源路径
     */
    private String sourcePath;

    /**
     * The `Class` object returned by the class loader.
     */
    private Class<?> clz;

    /**
     * Leaves all fields null until the setters are called.
     */
    public ClassInfoVo() {
    }

    public ClassInfoVo(String name, String sourcePath, Class<?> clz) {
        this.name = name;
        this.sourcePath = sourcePath;
        this.clz = clz;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public Class<?> getClz() {
        return clz;
    }

    public void setClz(Class<?> clz) {
        this.clz = clz;
    }
}
