/*
 * Sorts a project's resolved dependencies by the module type ModuleUtils reads from each
 * artifactId. API artifacts that have a file go into a list, which collect returns; BIZ artifacts
 * go into a map keyed by artifactId. The fields are never cleared, so calling collect again on the
 * same instance adds to the earlier results.
 */
package com.brasanor.huieryun.xmeta.mojo;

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

    public List<Artifact> collect(MavenProject project) {

        // Clearing the cached artifact set makes getArtifacts rebuild it through the filter set on
        // the next line, so both calls must come before getArtifacts.
        project.setArtifacts(null);
        project.setArtifactFilter(new DefaultArtifactFilter(null, null));
        Collection<Artifact> artifacts = project.getArtifacts();
        for (Artifact dependencyArtifact : artifacts) {

            ModuleType moduleType = ModuleUtils.getModuleType(dependencyArtifact.getArtifactId());
            if (moduleType == null) {
                continue;
            }

            if (ModuleType.API == moduleType) {
                // API artifacts without a file are dropped, because their jar paths are read
                // later.
                if (dependencyArtifact.getFile() != null) {

                    dependencyArtifact.getFile();

                    apiArtifacts.add(dependencyArtifact);
                }
            } else if (ModuleType.BIZ == moduleType) {
                // BIZ artifacts are kept whether or not they have a file; a repeated artifactId
                // replaces the earlier entry.
                mapBizArtifacts.put(dependencyArtifact.getArtifactId(), dependencyArtifact);
            }
        }

        ModuleType currModuleType = ModuleUtils.getModuleType(project.getArtifactId());
        if (currModuleType != null && ModuleType.BIZ == currModuleType) {
            // The current project counts as an available BIZ artifact, so its own BIZ types pass
            // the container check in GenMetaJavaMojo.
            mapBizArtifacts.put(project.getArtifactId(), project.getArtifact());
        }

        return apiArtifacts;
    }

    public Map<String, Artifact> getMapBizArtifacts() {
        return mapBizArtifacts;
    }
}
