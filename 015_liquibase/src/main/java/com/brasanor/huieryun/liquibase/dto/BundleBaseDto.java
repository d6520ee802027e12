/*
 * Serializable group, artifact and version triple; it serves both as a bundle's own coordinates
 * and as one dependency entry in BundleBaseRespDto.
 */
package com.brasanor.huieryun.liquibase.dto;

import java.io.Serializable;

/**
 * 〈功能包坐标〉<br>
 */
public class BundleBaseDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;

    private String artifactId;

    /**
     * Stored as plain text; no version format is checked.
     */
    private String version;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
