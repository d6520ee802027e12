/*
 * Decides which dependency artifacts a Maven project keeps, judged only by groupId. The
 * constructor fixes the mode once. With a non-empty regex, only that regex counts, and it must
 * match the whole groupId. Otherwise a groupId passes if it starts with any built-in or
 * caller-supplied prefix, or if it fully matches a fixed default pattern.
 */
package com.brasanor.huieryun.xmeta.mojo.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;

/**
 * 按 groupId 过滤依赖：指定了正则时按正则匹配，否则按内置及外部传入的前缀匹配
 */
public class DefaultArtifactFilter implements ArtifactFilter {
    /**
     * Stays null when no regex text is given, and that null selects prefix mode.
     */
    private Pattern groupPattern = null;

    private Pattern groupDefaultFilterPattern = Pattern.compile("(com\\.dtyunxi)\\S*");

    private List<String> groupPrefixs;

    private String groupPatternText;

    public DefaultArtifactFilter(String groupPatternText, List<String> groupPrefixs) {
        // Built-in prefixes come first and caller prefixes are appended after them; a null caller
        // list adds none.
        this.groupPrefixs = new ArrayList<String>();
        this.groupPrefixs.add("com.brasanor");
        this.groupPrefixs.add("org.hibernate.javax.persistence");
        this.groupPrefixs.add("io.swagger");
        this.groupPrefixs.add("demo.brasanor");
        this.groupPrefixs.add("demo.yx");
        if (groupPrefixs != null) {
            this.groupPrefixs.addAll(groupPrefixs);
        }
        if (groupPatternText == null || groupPatternText.isEmpty()) return;
        this.groupPatternText = groupPatternText;
        groupPattern = Pattern.compile(groupPatternText);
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
        } else {
            return groupPattern.matcher(artifact.getGroupId()).matches();
        }
    }

}
