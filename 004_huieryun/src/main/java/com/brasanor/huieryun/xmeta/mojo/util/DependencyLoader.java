/*
 * Holds the result of dependency loading: a class loader over the project's runtime classpath plus
 * selected jars, and the absolute paths of those jars.
 */
package com.brasanor.huieryun.xmeta.mojo.util;

import java.net.URLClassLoader;
import java.util.List;

public class DependencyLoader {
	private URLClassLoader urlClassLoader;
	private List<String> dependencyFilePaths;

	public DependencyLoader(URLClassLoader urlClassLoader, List<String> dependencyFilePaths) {
		this.urlClassLoader = urlClassLoader;
		this.dependencyFilePaths = dependencyFilePaths;
	}

	public URLClassLoader getUrlClassLoader() {
		return urlClassLoader;
	}

	public List<String> getDependencyFilePaths() {
		return dependencyFilePaths;
	}

}
