/*
 * In the prepare-package phase, deletes compiled classes, and for BIZ modules some generated
 * sources, of the types listed in the summary written by gen-meta-java. Pom, BOOT, war and fat-jar
 * modules are skipped. Deletion is driven only by the summary's type names and the output and base
 * directories.
 */
package com.brasanor.huieryun.xmeta.mojo;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.xmeta.mojo.summary.Summary;
import com.brasanor.huieryun.xmeta.mojo.summary.SummaryTool;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;
import com.brasanor.huieryun.xmeta.util.FileUtils;
import com.brasanor.huieryun.xmeta.util.PackageUtils;
import com.brasanor.huieryun.xmeta.util.YamlUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;

@Mojo(name = "mvout-meta-type", defaultPhase = LifecyclePhase.PREPARE_PACKAGE)
public class MoveOutMetaTypeMojo extends AbstractMetaMojo {

    @Override
    protected void executeInner() throws IOException {

        if (ModuleUtils.isPom(getMavenProject()) || ModuleUtils.isBootModule(getMavenProject())) {
            return;
        }

        //war和fatjar的也不进行处理
        if (ModuleUtils.isExecutableTarget(getMavenProject())) {
            return;
        }

        String outpuDir = getOutputDirectory();

        File fileSummary = new File(SummaryTool.getSummaryPath(outpuDir));
        // Without the summary the goal fails, so gen-meta-java must have written it into the same
        // output directory earlier.
        if (!fileSummary.exists()) {
            String error = "xmetaInfo " + SummaryTool.GEN_SUMMARY_FILE + " not found";
            getLog().debug(error);
            throw new RuntimeException(error);
        }

        Summary summary = YamlUtils.loadYaml(fileSummary, Summary.class);

        ModuleType currentModuleType = ModuleUtils.getModuleType(getMavenProject());
        switch (currentModuleType) {

            // API modules lose only the class files of API types; their generated sources stay.
            case API:
                deleteClassFiles(summary.getApiTypes());
                break;
            // BIZ modules lose both the class files and the generated sources of API types, but
            // only the class files of BIZ types.
            case BIZ:
                deleteClassFiles(summary.getApiTypes());
                deleteJavaFiles(summary.getApiTypes());
                deleteClassFiles(summary.getBizTypes());
                break;
            default:
                break;
        }

    }

    /**
     * Each class file path is clazz2Path plus .class under the output directory. A failed delete
     * is only logged, and the parent directory is passed to deleteEmptyDir even when the class
     * file did not exist.
     */
    private void deleteClassFiles(List<String> typeClazzs) {
        String outputDir = getOutputDirectory();

        for (String typeClazz : typeClazzs) {
            String clazzPath = PackageUtils.clazz2Path(typeClazz) + ".class";

            File fileClazz = new File(outputDir + FS + clazzPath);
            if (fileClazz.exists()) {

                if (fileClazz.delete()) {
                    getLog().info("xmetaInfo deleted class " + clazzPath);
                } else {
                    getLog().info("xmetaInfo failed to delete class " + clazzPath);
                }
            }

            FileUtils.deleteEmptyDir(fileClazz.getParentFile());
        }
    }

    /**
     * Same pattern as deleteClassFiles, but for .java files under src/main/xmeta_gen of the
     * project base directory.
     */
    private void deleteJavaFiles(List<String> typeClazzs) {
        String parentDir = getMavenProject().getBasedir().getAbsolutePath();

        for (String typeClazz : typeClazzs) {
            String javaPath = PackageUtils.clazz2Path(typeClazz) + ".java";

            String filePath = parentDir + FS + XMETA_GEN_ROOT;
            File fileJava = new File(filePath + FS + javaPath);
            if (fileJava.exists()) {

                if (fileJava.delete()) {
                    getLog().info("xmetaInfo deleted java " + javaPath);
                } else {
                    getLog().info("xmetaInfo failed to delete java " + javaPath);
                }
            }
            FileUtils.deleteEmptyDir(fileJava.getParentFile());
        }
    }
}
