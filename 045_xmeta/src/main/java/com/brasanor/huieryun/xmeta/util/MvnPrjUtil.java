/*
 * Maven project checks: whether the running project is a root, whether it is a single-module
 * project, and whether a list of artifact ids needs calls to other modules.
 */
package com.brasanor.huieryun.xmeta.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.meta.annotation.ModuleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.maven.project.MavenProject;

/**
 * @description: maven 项目相关的一些工具类
 */
public class MvnPrjUtil {

    /**
     * 判断当前项目是否是根,有3中情况:
     * 1.没有运行父pom,当前项目是独立Project,当前项目就是根(只有pom.xml中无<modules>).
     * 2.运行顶层父pom,当前项目是项目的父级maven pom元素(pom.xml中有<modules>),当前项目必然是根.
     * 3.运行子model上的pom, 就是根,根特点是不会把当前projectArtifactId在typeDefYaml.module中列出.
     */
    public static boolean isRootModule(MavenProject mavenProject) {
        boolean rootModule = true;
        // 运行的父pom中,没有指向当前module; 情况排除执行父pom编译中,其中一个model被删除,依然找不到module.配置节点
        String curArtifactId = mavenProject.getArtifactId();
        if (mavenProject.getParent() != null) {
            List<String> subModule4parent = mavenProject.getParent().getModules();
            // The project counts as non-root only when its parent's module list names its
            // artifactId; no parent, or an empty list, keeps it root.
            if (CollUtil.isNotEmpty(subModule4parent) && subModule4parent.contains(curArtifactId)) {
                rootModule = false;
            }
        }
        return rootModule;
    }

    /**
     * 判断是否是单模块 maven 项目
     *
     * @param mavenProject
     * @return
     */
    public static boolean isSingleModuleProject(MavenProject mavenProject) {
        // Single-module means the project has no modules of its own and passes the root check
        // above.
        return CollUtil.isEmpty(mavenProject.getModules()) && isRootModule(mavenProject);
    }

    /**
     * 判断 xmeta 模块是否需要寻找其他模块 根据 artifactId, 过滤的都是非 xmeta 模块彼此之间相互调用
     *
     * @param artifactIds
     * @param curProject
     * @return
     */
    public static boolean isCallDep(String artifactIds, MavenProject curProject) {
        boolean isCallDep = true;
        List<String> artifactIdList = new ArrayList<>();
        if (artifactIds.contains(",")) {
            artifactIdList = Arrays.asList(artifactIds.split(","));
        } else {
            artifactIdList.add(artifactIds);
        }
        for (String artifactId : artifactIdList) {
            // Each entry loses its first and last character before the checks, so the list "x","y"
            // yields x and y.
            artifactId = StrUtil.sub(artifactId, 1, -1);
            if (artifactId.endsWith(ModuleType.API.getValue())) {
                // The last three characters are replaced with the BIZ suffix. Finding that
                // artifact among the project's artifacts, or meeting any entry without the API
                // suffix, turns the result false. True therefore means every entry is an API id
                // whose BIZ artifact is absent.
                String bizArtifact = StrUtil.sub(artifactId, 0, -3) + ModuleType.BIZ.getValue();
                long count = curProject.getArtifacts().stream().filter(art -> art.getArtifactId().equals(bizArtifact)).count();
                if (count > 0) {
                    isCallDep = false;
                }
            } else {
                isCallDep = false;
            }
        }
        return isCallDep;
    }
}
