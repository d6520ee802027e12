/*
 * Gathers two lists of file paths in one shared instance: paths to delete and generated paths.
 * Static appenders drop null or empty paths. They reach the instance through getInstance, which
 * creates it and both lists on first use.
 */
package com.brasanor.huieryun.maven.plugins.generation;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成结果实体
 */
public class GenerationResult {
    private static GenerationResult instance;

    /**
     * 需要删除的文件路径
     */
    private List<String> deleteJavaFilePaths;

    private List<String> yxGenJavaFilePaths;

    public List<String> getDeleteJavaFilePaths() {
        return deleteJavaFilePaths;
    }

    public GenerationResult setDeleteJavaFilePaths(List<String> deleteJavaFilePaths) {
        this.deleteJavaFilePaths = deleteJavaFilePaths;
        return this;
    }

    public static void appendDeleteFilePath(String javaFilePath) {
        if (javaFilePath == null || javaFilePath.isEmpty()) {
            return;
        }
        // Writes the same lazily created instance back into the static field.
        instance = getInstance();
        instance.deleteJavaFilePaths.add(javaFilePath);
    }

    public static void appendYxGenFilePath(String yxGenFilePath) {
        if (yxGenFilePath == null || yxGenFilePath.isEmpty()) {
            return;
        }
        instance = getInstance();
        instance.yxGenJavaFilePaths.add(yxGenFilePath);
    }

    /**
     * Private, so getInstance is the only way to obtain an object; a bare construction would leave
     * both lists null.
     */
    private GenerationResult() {
        // do nothing
    }

    public static synchronized GenerationResult getInstance() {
        if (instance == null) {
            instance = new GenerationResult();
            // Lists are created only here, at first creation; setDeleteJavaFilePaths can later
            // swap the delete list, and appends then go to that list.
            instance.deleteJavaFilePaths = new ArrayList<>();
            instance.yxGenJavaFilePaths = new ArrayList<>();
        }
        return instance;
    }
}
