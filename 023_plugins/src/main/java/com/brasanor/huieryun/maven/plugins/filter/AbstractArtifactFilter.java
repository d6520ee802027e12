/*
 * Decides whether a Maven artifact passes by its group id alone. If a non-empty group regex is
 * given, only a full match of that regex counts. Otherwise the group id passes if it starts with
 * one of the built-in or caller-supplied prefixes, or fully matches a fixed default pattern.
 */
package com.brasanor.huieryun.maven.plugins.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;

public abstract class AbstractArtifactFilter implements ArtifactFilter {

    private String groupPatternText;

    private List<String> groupPrefixs;

    private Pattern groupPattern = null;

    /**
     * Fallback used only when no group regex was supplied, after the prefix checks fail; matches()
     * requires the whole group id to match.
     */
    private Pattern groupDefaultFilterPattern = Pattern.compile("(com\\.dtyunxi)\\S*");

    /**
     * Constructor
     *
     * @param groupPatternText group正则表达式
     * @param groupPrefixs     group前缀
     */
    public AbstractArtifactFilter(String groupPatternText, List<String> groupPrefixs) {
        this.groupPrefixs = new ArrayList<>();
        this.groupPrefixs.add("com.brasanor");
        this.groupPrefixs.add("com.baomidou.mybatisplus");
        this.groupPrefixs.add("org.springframework.jdbc.datasource");
        this.groupPrefixs.add("org.hibernate.javax.persistence");
        this.groupPrefixs.add("io.swagger");
        // ArrayList.addAll throws NullPointerException on a null argument, so callers must pass a
        // list, possibly empty.
        this.groupPrefixs.addAll(groupPrefixs);
        // A null or empty regex leaves groupPattern null, which switches groupIdMatch to prefix
        // mode.
        if (groupPatternText != null && !groupPatternText.isEmpty()) {
            this.groupPatternText = groupPatternText;
            this.groupPattern = Pattern.compile(groupPatternText);
        }
    }

    @Override
    public boolean include(Artifact artifact) {
        return groupIdMatch(artifact);
    }

    private boolean groupIdMatch(Artifact artifact) {
        if (groupPattern == null) {
            for (String groupPrefix : groupPrefixs) {
                if (artifact.getGroupId().startsWith(groupPrefix)) {
                    return true;
                }
            }

            return groupDefaultFilterPattern.matcher(artifact.getGroupId()).matches();
        }

        // With a regex set, the prefix list and default pattern are ignored entirely.
        return groupPattern.matcher(artifact.getGroupId()).matches();
    }
}
