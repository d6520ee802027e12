/*
 * Maven goal run after compilation that reads the generation result JSON from the output
 * directory. It moves each generated source on the delete list from the java source folder into
 * the sibling yx_gen folder. It can also delete the matching compiled class, as decided by
 * keepClasses or, when that is unset, by whether the module builds a war or fat jar. Parent
 * folders left empty are then removed level by level, stopping at src/main/java.
 */
package com.brasanor.huieryun.maven.plugins;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.maven.plugins.generation.GenerationResult;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * 将生成的java源文件迁移到yx_gen目录，并按需移除生成的class
 */
@Mojo(name = "rm-extension-java", defaultPhase = LifecyclePhase.PROCESS_CLASSES)
public class RmExtensionJavaSrcMojo extends CubeAbstractMojo {

    private final String JAVA_PATH = "java";

    /**
     * 是否保留生成的class
     * - true: 保留
     * - false：删除
     * - null： 以war包或者fatjar包的形式运行则保留，否则删除
     */
    @Parameter(property = "keepClasses")
    public Boolean keepClasses;

    @Override
    public void execute() throws MojoExecutionException {
        try {
            executeInner();
        } catch (Exception e) {
            e.printStackTrace();
            throw new MojoExecutionException(e.getMessage());
        }
    }

    @Override
    protected void executeInner() throws IOException {
        File sourceDir = this.getSourceDir();

        // java代码生成结果
        File generationFile = new File(this.getOutputDirectory() + generationJavaResult);
        StringBuilder json = new StringBuilder();
        // A missing result.json makes FileReader throw, which fails the goal.
        try (FileReader reader = new FileReader(generationFile)) {
            for (String readLine : IOUtils.readLines(reader)) {
                json.append(readLine);
            }
        }
        boolean rmGenClasses;
        // A set keepClasses always decides; unset, war or fat-jar modules keep their classes and
        // all others lose them.
        if (keepClasses == null) {
            if (isExecutableTarget()) rmGenClasses = false;
            else rmGenClasses = true;
        }
        else {
            rmGenClasses = !keepClasses;
        }

        GenerationResult generationResult = JSONObject.parseObject(json.toString(), GenerationResult.class);
        Set<String> parentDirs = new HashSet<>();
        for (String javaFilePath : generationResult.getDeleteJavaFilePaths()) {
            File migrationFile = new File(javaFilePath);
            parentDirs.add(migrationFile.getParentFile().getAbsolutePath());

            // For a source dir /p/src/main/java, javaPath is /p/src/main/java and yxGenDirPath is
            // /p/src/main/yx_gen, so /p/src/main/java/a/B.java maps to
            // /p/src/main/yx_gen/a/B.java.
            String javaPath = sourceDir.getParent() + File.separator + JAVA_PATH;
            String yxGenDirPath = sourceDir.getParent() + File.separator + YX_GENERATE_PATH;
            // 使用src/main/yx_gen代替
            File finalFile = new File(migrationFile.getAbsolutePath().replace(javaPath, yxGenDirPath));
            finalFile.getParentFile().mkdirs();
            // rename成功后，源文件也不存在了
            boolean migrationRs = migrationFile.renameTo(finalFile);
            getLog().info("迁移扩展属性的java文件，源路径：" + javaFilePath + ",目标路径：" + finalFile.getAbsolutePath() + ",操作结果：" + migrationRs);
            // 源文件不存在就不进行删除操作
            if (migrationFile.exists()) {
                // Reached only if the rename failed, so the source file leaves src/main/java
                // either way.
                getLog().info("删除已迁移的java文件:" + migrationFile.getAbsolutePath() + "，结果：" + migrationFile.delete());
            }

            // rmGenClasses=true才删除生成的class文件
            if (rmGenClasses) {
                // Maps the source path into the output directory and swaps the extension, so
                // /p/src/main/java/a/B.java becomes /p/target/classes/a/B.class; only that exact
                // class file is removed, not nested-class files such as B$1.class.
                String classFilePath = migrationFile.getAbsolutePath().replace(javaPath, this.getOutputDirectory()).replace(".java", ".class");
                File classFile = new File(classFilePath);
                if (classFile.exists()) {
                    classFile.delete();
                    getLog().info("移除生成的class:" + classFilePath);
                }
            }
        }
        if (!rmGenClasses) {
            getLog().info("不需移除生成的class");
        }
        //删除残留的空文件夹
        recursionDeleteEmptyDir(parentDirs);
    }

    /**
     * 递归删除对应包路径下的空包路径文件夹
     * @param parentDirs
     */
    private void recursionDeleteEmptyDir(Set<String> parentDirs) {
        // Ends the recursion once a round produces no new parent folders.
        if (parentDirs == null || parentDirs.isEmpty()) {
            return;
        }
        Set<String> newParentDirs = new HashSet<>();
        for (String parentDirPath : parentDirs) {
            File parentDir = new File(parentDirPath);
            // Skips anything that is not an empty directory, so a folder still holding files ends
            // the climb on that branch.
            if (!parentDir.isDirectory() || parentDir.list().length != 0) {
                continue;
            }
            // Reaching an empty src/main/java stops the whole recursion at once, leaving any other
            // folders in this round unprocessed.
            if (parentDir.getAbsolutePath().endsWith(String.format("%ssrc%smain%sjava",
                    File.separator, File.separator, File.separator))) {
                return;
            }
            boolean deleteRs = false;
            if (parentDir.exists()) {
                deleteRs = parentDir.delete();
            }
            getLog().info("移除空的目录：" + parentDir.getAbsolutePath() + ",操作结果：" + deleteRs);
            // The parent is queued even if deletion failed; the next round then skips it because
            // it still holds this folder.
            newParentDirs.add(parentDir.getParentFile().getAbsolutePath());
        }
        recursionDeleteEmptyDir(newParentDirs);
    }
}
