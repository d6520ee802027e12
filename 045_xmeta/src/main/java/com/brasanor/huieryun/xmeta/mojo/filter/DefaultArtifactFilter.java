/*
 * Decides which Maven artifacts pass, judged only by group id. After enableAll every artifact
 * passes. Otherwise, a non-empty pattern given to the constructor must match the whole group id.
 * Without a pattern, a group id passes if it starts with any built-in or supplied prefix, or if it
 * fully matches a fixed default regex. include only delegates to that check.
 */
package com.brasanor.huieryun.xmeta.mojo.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;

public class DefaultArtifactFilter implements ArtifactFilter {
    // 包名前缀
    private String groupPatternText;
    private List<String> groupPrefixs;

    // 包名模式
    private Pattern groupPattern = null;
    private boolean all;
    private Pattern groupDefaultFilterPattern = Pattern.compile("(com\\.dtyunxi)\\S*");

    public DefaultArtifactFilter enableAll() {
        all = true;
        return this;
    }

    public DefaultArtifactFilter(String groupPatternText, List<String> groupPrefixs) {
    	
    	// Built-in prefixes go in first and the caller's list is appended after them; duplicates
    	// are kept, which is harmless for the startsWith scan.
    	this.groupPrefixs = new ArrayList<>();
    	
    	this.groupPrefixs.add("com.brasanor");
    	this.groupPrefixs.add("org.hibernate.javax.persistence");
    	this.groupPrefixs.add("io.swagger");
    	this.groupPrefixs.add("demo.brasanor");
    	this.groupPrefixs.add("demo.yx");
    	
    	if(groupPrefixs != null) {
    		this.groupPrefixs.addAll(groupPrefixs);
    	}
    	
        // A null or empty pattern text leaves groupPattern null, which selects the prefix path; a
        // non-empty pattern replaces prefix matching entirely.
        if (groupPatternText != null && !groupPatternText.isEmpty()) {
            this.groupPatternText = groupPatternText;
            this.groupPattern = Pattern.compile(groupPatternText);
        }
    }

    
    
    public boolean include(Artifact artifact) {
        if (!groupIdMatch(artifact)) {
            return false;
        }
        return true;
    }

    private boolean groupIdMatch(Artifact artifact) {
        if (all)
            return true;
        if (groupPattern == null) {
        	
        	for(String groupPrefix : groupPrefixs) {
        		if (artifact.getGroupId().startsWith(groupPrefix))
                    return true;
        	}
            
            return groupDefaultFilterPattern.matcher(artifact.getGroupId())
                    .matches();
        }
        return groupPattern.matcher(artifact.getGroupId()).matches();
    }
}
