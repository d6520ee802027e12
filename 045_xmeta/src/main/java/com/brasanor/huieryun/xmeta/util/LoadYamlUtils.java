/*
 * Finds every .xmeta.yaml file under the project's metadata folder and tags each one with the
 * module name that serves as its container name.
 */
package com.brasanor.huieryun.xmeta.util;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.xmeta.mojo.MetaConsts;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;

import java.io.File;
import java.util.List;

import org.apache.maven.project.MavenProject;

/**
 * @description: 收集项目中的 xmeta yaml 文件
 */
public class LoadYamlUtils {
    public static List<FileLocation> collectYamlsFromDir(MavenProject mavenProject, File baseDir) {
        String strXmetaFolder;
        String yamlContainerName;
        // A single-module project reads its own folder and uses its own artifactId. Otherwise the
        // folder comes from the sibling API module, found next to baseDir under the parent, and
        // that module's artifactId becomes the container name.
        if (MvnPrjUtil.isSingleModuleProject(mavenProject)) {
            yamlContainerName = mavenProject.getArtifactId();
            strXmetaFolder = baseDir + MetaConsts.FS + MetaConsts.META_DIR;
        } else {
            String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
            strXmetaFolder = baseDir.getParentFile().getAbsolutePath() + MetaConsts.FS + apiArtifactId + MetaConsts.FS + MetaConsts.META_DIR;
            yamlContainerName = apiArtifactId;
        }

        List<FileLocation> fileLocations = FileUtils.scanFilesBySuffix(strXmetaFolder, yamlContainerName, ".xmeta.yaml");
        // The per-file paths are built only when debug logging is on.
        if(LogUtil.isDebugEnabled()){
            for (FileLocation fileLocation : fileLocations) {
                LogUtil.debug("prepare load xmeta from:" + fileLocation.getFullPath());
            }
        }
        return fileLocations;
    }
}
