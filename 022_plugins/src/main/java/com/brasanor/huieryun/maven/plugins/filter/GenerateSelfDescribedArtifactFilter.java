/*
 * Artifact filter that hands its group pattern text and group prefix list unchanged to
 * DefaultArtifactFilter, adding no behavior of its own.
 */
package com.brasanor.huieryun.maven.plugins.filter;

import com.brasanor.huieryun.xmeta.mojo.filter.DefaultArtifactFilter;

import java.util.List;

public class GenerateSelfDescribedArtifactFilter extends DefaultArtifactFilter {
     public GenerateSelfDescribedArtifactFilter(String groupPatternText,List<String> groupPrefixs) {
    	 super(groupPatternText,groupPrefixs);
     }
}
