/*
 * Empties the generated source folder src/main/xmeta_gen under the project base directory during
 * the clean phase and leaves pom projects untouched. The folder itself is kept; only its contents
 * are removed.
 */
package com.brasanor.huieryun.xmeta.mojo;

import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * 清理生成的xmeta源码目录
 */
@Mojo(name = "clean-meta-gen", defaultPhase = LifecyclePhase.CLEAN)
public class CleanMetaGenMojo extends AbstractMetaMojo {


    @Override
    protected void executeInner() throws IOException {

        // pom项目不进行处理
        if (ModuleUtils.isPom(getMavenProject())) {
            return;
        }

        File fileBaseDir = getMavenProject().getBasedir();

        File fileMetaGen = new File(fileBaseDir.getAbsolutePath() + FS + XMETA_GEN_ROOT);
        // Cleaning happens only if the path exists, is a directory and can be listed; an empty
        // folder passes too, and cleaning it changes nothing. cleanDirectory removes the contents
        // but keeps the folder.
        if (fileMetaGen.exists() && fileMetaGen.isDirectory() && fileMetaGen.listFiles() != null) {
            getLog().info("xmetaInfo is cleaning " + XMETA_GEN_ROOT);
            FileUtils.cleanDirectory(fileMetaGen);
        }

    }
}
