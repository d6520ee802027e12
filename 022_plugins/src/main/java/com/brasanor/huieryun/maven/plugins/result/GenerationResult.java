/*
 * Collects one artifact's generation output: its group and artifact ids plus three string sets for
 * its own paths, dependent paths and YAML codes. Create it through init, which builds all three
 * sets. The append methods add straight into those sets, so an instance made with the no-argument
 * constructor needs its sets supplied through the setters first.
 */
package com.brasanor.huieryun.maven.plugins.result;

import java.util.HashSet;
import java.util.Set;

public class GenerationResult {

    private String groupId;
    private String artifactId;
    private Set<String> selfPaths;
    private Set<String> dependentPaths;
    private Set<String> doYamlCodes;

    public GenerationResult() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public Set<String> getSelfPaths() {
        return selfPaths;
    }

    public void setSelfPaths(Set<String> selfPaths) {
        this.selfPaths = selfPaths;
    }

    public Set<String> getDependentPaths() {
        return dependentPaths;
    }

    public void setDependentPaths(Set<String> dependentPaths) {
        this.dependentPaths = dependentPaths;
    }

    public Set<String> getDoYamlCodes() {
        return doYamlCodes;
    }

    public void setDoYamlCodes(Set<String> doYamlCodes) {
        this.doYamlCodes = doYamlCodes;
    }

    /**
     * Adds to the self-path set; with the HashSet from init, a repeated path is stored once and no
     * insertion order is kept.
     */
    public void append(String path) {
        this.selfPaths.add(path);
    }

    public void appendDependentPath(String dependentPath) {
        this.dependentPaths.add(dependentPath);
    }

    public void appendDoYamlCode(String doYamlCode) {
        this.doYamlCodes.add(doYamlCode);
    }

    /**
     * Factory that leaves every set empty and mutable, so callers can append right away.
     */
    public static GenerationResult init(String groupId,String artifactId){
        GenerationResult generationResult = new GenerationResult();
        generationResult.setGroupId(groupId);
        generationResult.setArtifactId(artifactId);
        generationResult.selfPaths = new HashSet<>();
        generationResult.dependentPaths = new HashSet<>();
        generationResult.doYamlCodes = new HashSet<>();
        return generationResult;
    }

}
