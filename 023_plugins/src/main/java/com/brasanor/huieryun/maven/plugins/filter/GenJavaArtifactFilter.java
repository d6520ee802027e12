/*
 * Applies the inherited group-id rules unchanged, with no further test on the artifact id.
 */
package com.brasanor.huieryun.maven.plugins.filter;

import java.util.List;

public class GenJavaArtifactFilter extends AbstractArtifactFilter {

    /**
     * Constructor
     *
     * @param groupPatternText group正则表达式
     * @param groupPrefixs     group前缀
     */
    public GenJavaArtifactFilter(String groupPatternText, List<String> groupPrefixs) {
        super(groupPatternText, groupPrefixs);
    }
}
