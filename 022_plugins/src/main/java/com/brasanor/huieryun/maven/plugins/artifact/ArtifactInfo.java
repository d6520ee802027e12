/*
 * Lombok data holder whose all-arguments constructor takes groupId, artifactId, version and path
 * in that order.
 */
package com.brasanor.huieryun.maven.plugins.artifact;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 构件坐标及其文件（jar包或目录）路径
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ArtifactInfo {
    private String groupId;
    private String artifactId;
    private String version;
    private String path;
}
