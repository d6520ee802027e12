/*
 * Sorts a Maven project's resolved artifacts by the module type read from their artifact id: API
 * artifacts and artifacts of no known type form the returned list, and business artifacts go into
 * a map read through getMapBizArtifacts. The lists and the map are instance fields that keep
 * growing across calls, so the map is filled only after a collect method has run.
 */
package com.brasanor.huieryun.xmeta.mojo;

import cn.hutool.core.collection.CollectionUtil;

import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.xmeta.mojo.filter.DefaultArtifactFilter;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.project.MavenProject;

public class ModuleDependency {

    private List<Artifact> apiArtifacts = new ArrayList<>();
    private Map<String, Artifact> mapBizArtifacts = new HashMap<>();
    private List<Artifact> singleModuleArtifact = new ArrayList<>();

    public List<Artifact> collect(MavenProject project) {

        // The filter is set before getArtifacts is read because MavenProject applies its artifact
        // filter when it builds that set.
        project.setArtifactFilter(new DefaultArtifactFilter(null, null).enableAll());

        Collection<Artifact> artifacts = project.getArtifacts();

        for (Artifact dependencyArtifact : artifacts) {
            ModuleType moduleType = ModuleUtils.getModuleType(dependencyArtifact.getArtifactId());
            if (moduleType != null) {
                if (ModuleType.API == moduleType) {
                    // API artifacts without a resolved file are dropped, while business and
                    // untyped artifacts are kept whether or not they have a file.
                    if (dependencyArtifact.getFile() != null) {
                        apiArtifacts.add(dependencyArtifact);
                    }

                } else if (ModuleType.BIZ == moduleType) {
                    // Keyed by artifact id, so a later artifact with the same id replaces an
                    // earlier one.
                    mapBizArtifacts.put(dependencyArtifact.getArtifactId(), dependencyArtifact);
                }
            } else {
                singleModuleArtifact.add(dependencyArtifact);
            }
        }

        // add current project if its a biz module
        // 如果当前模块是BIZ模块，也需要考虑到当前的biz中
        ModuleType currModuleType = ModuleUtils.getModuleType(project.getArtifactId());
        if (ModuleType.BIZ == currModuleType) {
            // The current project is not among its own dependencies, so a business module is added
            // here under its own id.
            mapBizArtifacts.put(project.getArtifactId(), project.getArtifact());
        }

        // Returns one list with the API artifacts first, then the untyped ones, and leaves the
        // business artifacts out.
        return CollectionUtil.unionAll(apiArtifacts, singleModuleArtifact);
    }

    @Deprecated
    public List<Artifact> collectDependencyApiJars(MavenProject project) {
        project.getProjectReferences();
        project.setArtifactFilter(new DefaultArtifactFilter(null, null));

        Collection<Artifact> artifacts = project.getArtifacts();
        for (Artifact dependencyArtifact : artifacts) {
            ModuleType moduleType = ModuleUtils.getModuleType(dependencyArtifact.getArtifactId());
            if (moduleType != null) {
                if (ModuleType.API == moduleType) {
                    if (dependencyArtifact.getFile() != null) {
                        dependencyArtifact.getFile();
                        apiArtifacts.add(dependencyArtifact);
                    }

                } else if (ModuleType.BIZ == moduleType) {
                    mapBizArtifacts.put(dependencyArtifact.getArtifactId(), dependencyArtifact);
                }
            }
        }

        // add current project if its a biz module
        // 如果当前模块是BIZ模块，也需要考虑到当前的biz中
        ModuleType currModuleType = ModuleUtils.getModuleType(project.getArtifactId());
        if (ModuleType.BIZ == currModuleType) {
            mapBizArtifacts.put(project.getArtifactId(), project.getArtifact());
        }

        return apiArtifacts;
    }

    public Map<String, Artifact> getMapBizArtifacts() {
        return mapBizArtifacts;
    }
}
