/*
 * Builds file-system path strings for the data-object source and output directories, the result
 * file and the build output directory, joining the parts with the platform's File.separator.
 */
package com.brasanor.huieryun.maven.plugins.component;

import java.io.File;

public class PathFetcher {

    public static final String X_META = "xmeta";
    public static final String X_DO = "do";
    public static final String RESULT_FILE_NAME = "result.json";

    /**
     * 获取项目do.yaml文件路径
     * 例如：
     * {projectPath}/{projectName}huiery-do/src/main/resources/do
     */
    public static String doIngredientYamlPath(String rootPath, String projectName, String doYamlModule) {
        // projectName and doYamlModule are joined with no separator. For example, rootPath /r,
        // projectName app and module -do give /r/app-do/src/main/resources/do with a Unix-style
        // separator.
        return rootPath + File.separator + projectName + doYamlModule + File.separator + "src" + File.separator + "main" +
                File.separator + "resources" + File.separator + X_DO;
    }

    /**
     * 获取项目成品do.yaml文件路径
     * 例如：
     * {projectPath}/{projectName}huiery-do/src/main/resources/xmeta
     */
    public static String doSelfDescribedYamlPath(String rootPath, String projectName, String doYamlOutPutModuleTag) {
        return rootPath + File.separator + projectName + doYamlOutPutModuleTag + File.separator + "src" + File.separator + "main" +
                File.separator + "resources" + File.separator + X_META;
    }

    public static String resultFilePath(String outputDirectory) {
        // For outputDirectory out this gives out/do/result.json, using the separator of the
        // running platform.
        return outputDirectory + File.separator + X_DO + File.separator + RESULT_FILE_NAME;
    }

    public static String getOutputTargetPath(String rootPath, String projectName, String execModuleTag) {
        // Uses the same name-and-tag concatenation, but ends in target/classes instead of the
        // resources folder.
        return rootPath + File.separator + projectName + execModuleTag + File.separator + "target" + File.separator + "classes";
    }
}
