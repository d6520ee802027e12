/*
 * Narrows the group-id filter by also requiring the artifact id to fully match a regex. The group
 * test runs first, and the artifact test runs only for artifacts that passed it. Without a custom
 * artifact regex the built-in pattern applies, so "bundle-x-api" and "bundle_xapi" match.
 */
package com.brasanor.huieryun.maven.plugins.filter;

import com.brasanor.huieryun.maven.plugins.util.ClassScanUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.maven.artifact.Artifact;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiClassMigrationArtifactFilter extends AbstractArtifactFilter {

    private String artifactPatternText;

    private final static Logger LOGGER = LoggerFactory.getLogger(ClassScanUtils.class);

    private Pattern artifactPattern = Pattern.compile("bundle(-|_)\\S+api");

    /**
     * Constructor
     *
     * @param groupPatternText    group正则表达式
     * @param artifactPatternText artifact正则表达式
     * @param groupPrefixs        group前缀
     */
    public ApiClassMigrationArtifactFilter(String groupPatternText, String artifactPatternText, List<String> groupPrefixs) {
        super(groupPatternText, groupPrefixs);
        // Null or empty text keeps the built-in artifact pattern.
        if (artifactPatternText != null && !artifactPatternText.isEmpty()) {
            this.artifactPatternText = artifactPatternText;
            this.artifactPattern = Pattern.compile(artifactPatternText);
        }
    }

    @Override
    public boolean include(Artifact artifact) {
        boolean accept = false;
        // group id 匹配
        accept = super.include(artifact);

        // A group mismatch short-circuits, so the artifact id is never checked for it.
        if (accept) {
            // artifact id 匹配
            accept = artifactIdMatch(artifact);
        }

        return accept;
    }

    private boolean artifactIdMatch(Artifact artifact) {
        return artifactPattern.matcher(artifact.getArtifactId()).matches();
    }
}
