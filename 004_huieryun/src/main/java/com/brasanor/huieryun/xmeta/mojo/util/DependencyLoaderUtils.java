/*
 * Builds a class loader for a Maven project. Runtime classpath elements become URLs, then the
 * project's artifacts are re-read through a DefaultArtifactFilter, and only API artifacts that
 * have a file are added. The same URLs can also be pushed into a plugin's class realm. The result
 * pairs the loader with the added jar paths.
 */
package com.brasanor.huieryun.xmeta.mojo.util;

import com.brasanor.huieryun.xmeta.mojo.filter.DefaultArtifactFilter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.classworlds.realm.ClassRealm;

/**
 * 依赖Jar包加载的工具类
 *
 */
public class DependencyLoaderUtils {
	public static DependencyLoader getProjectClassLoader(MavenProject project)
			throws DependencyResolutionRequiredException, MalformedURLException {
		// A null pattern and null prefixes leave the filter in prefix mode, with only its built-in
		// prefixes and default pattern.
		return getProjectClassLoader(project, null, null);
	}

	public static DependencyLoader getProjectClassLoader(MavenProject project, String groupPattern,
			List<String> groupPrefixes) throws DependencyResolutionRequiredException, MalformedURLException {
		// No descriptor is passed, so no plugin realm is touched.
		return getProjectClassLoader(project, null, groupPattern, groupPrefixes);
	}

	public static DependencyLoader getProjectClassLoader(MavenProject project, PluginDescriptor descriptor,
			String groupPattern, List<String> groupPrefixes)
			throws DependencyResolutionRequiredException, MalformedURLException {
		List<URL> runtimeUrls = new ArrayList<URL>();
		List<String> runtimeClasspathElements = project.getRuntimeClasspathElements();
		for (String runtimeClasspathElement : runtimeClasspathElements) {
			runtimeUrls.add(new File(runtimeClasspathElement).toURI().toURL());
		}
		// 清空已缓存的依赖，使下面设置的过滤器在 getArtifacts 时生效
		project.setArtifacts(null);

		project.setArtifactFilter(new DefaultArtifactFilter(groupPattern, groupPrefixes));
		List<String> dependencyFilePaths = new ArrayList<String>();
		Collection<Artifact> artifacts = project.getArtifacts();
		for (Artifact dependencyArtifact : artifacts) {
			// API status is read from the artifactId suffix, and artifacts without a resolved file
			// are skipped.
			if (ModuleUtils.isApiArtifact(dependencyArtifact.getArtifactId()) && dependencyArtifact.getFile() != null) {
				File file = dependencyArtifact.getFile();
				runtimeUrls.add(file.toURI().toURL());
				dependencyFilePaths.add(file.getAbsolutePath());
			}
		}
		ClassRealm realm;
		// Every URL, classpath entries included, goes into the plugin realm.
		if (descriptor != null) {
			realm = descriptor.getClassRealm();
			for (URL url : runtimeUrls) {
				realm.addURL(url);
			}
		}
		// The thread's context class loader is the parent, so classes it can load are found there
		// first.
		return new DependencyLoader(
				new URLClassLoader(runtimeUrls.toArray(new URL[0]), Thread.currentThread().getContextClassLoader()),
				dependencyFilePaths);
	}

}
