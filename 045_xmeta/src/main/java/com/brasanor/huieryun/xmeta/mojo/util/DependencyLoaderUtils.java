/*
 * Builds a class loader over a Maven project's runtime classpath plus its resolved dependency
 * files, and caches it. The loader is wrapped in a DependencyLoader that also keeps the dependency
 * paths. Every overload funnels into the four-argument method, where null filter arguments fall
 * back to the static defaults from setGroupPattern and setGroupPrefixes, so those setters must run
 * before a call for it to use them. Only one loader is cached in static state, so a different
 * project or filter replaces it.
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
import java.util.Objects;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.classworlds.realm.ClassRealm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public class DependencyLoaderUtils {
    public static Logger logger = LoggerFactory.getLogger(DependencyLoaderUtils.class);
    private static DependencyLoader dependencyLoader;
    private static String groupPattern;
    private static List<String> groupPrefixes;
    private static MavenProject cachedProject;
    private static String cachedGroupPattern;
    private static List<String> cachedGroupPrefixes;

    public static DependencyLoader getProjectClassLoader(MavenProject project) throws DependencyResolutionRequiredException, MalformedURLException {
        return getProjectClassLoader(project, null, null);
    }

    public static DependencyLoader getProjectClassLoader(MavenProject project, String groupPattern, List<String> groupPrefixes) throws DependencyResolutionRequiredException, MalformedURLException {
        return getProjectClassLoader(project, null, groupPattern, groupPrefixes);
    }

    public static DependencyLoader getProjectClassLoader(MavenProject project, PluginDescriptor descriptor, String groupPattern, List<String> groupPrefixes) throws DependencyResolutionRequiredException, MalformedURLException {
        if (groupPattern == null) {
            groupPattern = DependencyLoaderUtils.groupPattern;
        }
        if (groupPrefixes == null) {
            groupPrefixes = DependencyLoaderUtils.groupPrefixes;
        }
        // The project is compared by reference, so an equal but distinct MavenProject instance
        // forces a rebuild. The prefix lists use List equality, so a new list with the same
        // elements still reuses the cache.
        if (dependencyLoader != null && cachedProject == project && Objects.equals(cachedGroupPattern, groupPattern)
                && Objects.equals(cachedGroupPrefixes, groupPrefixes)) {
            return dependencyLoader;
        }

        List<URL> runtimeUrls = new ArrayList<URL>();
        // Classpath entries are added before dependency files, so the URLClassLoader searches them
        // first after its parent.
        List<String> runtimeClasspathElements = project.getRuntimeClasspathElements();
        for (String runtimeClasspathElement : runtimeClasspathElements) {
            runtimeUrls.add(new File(runtimeClasspathElement).toURI().toURL());
        }

        // The filter is installed before getArtifacts is read, so that the project can apply it to
        // the artifact set it returns.
        project.setArtifactFilter(new DefaultArtifactFilter(groupPattern, groupPrefixes));

        List<String> dependencyFilePaths = new ArrayList<String>();
        Collection<Artifact> artifacts = project.getArtifacts();
        for (Artifact dependencyArtifact : artifacts) {
            // Artifacts without a resolved file are skipped and appear in neither the URL list nor
            // the recorded paths.
            if (dependencyArtifact.getFile() != null) {
                File file = dependencyArtifact.getFile();
                runtimeUrls.add(file.toURI().toURL());
                dependencyFilePaths.add(file.getAbsolutePath());
            }
        }

        // With a descriptor, the same URLs are also added to the plugin's class realm, so the
        // plugin's own loader sees these classes too.
        if (descriptor != null) {
            ClassRealm realm = descriptor.getClassRealm();
            for (URL url : runtimeUrls) {
                realm.addURL(url);
            }
        }

        // The calling thread's context loader becomes the parent. The cache fields are only
        // written after the loader is built, so an exception above leaves the previous cache in
        // place.
        dependencyLoader = new DependencyLoader(new URLClassLoader(runtimeUrls.toArray(new URL[0]), Thread.currentThread().getContextClassLoader()), dependencyFilePaths);
        cachedProject = project;
        cachedGroupPattern = groupPattern;
        cachedGroupPrefixes = groupPrefixes;

        return dependencyLoader;
    }

    public static Class<?> loadClass(MavenProject project, String fullClzzName) {
        try {
            // Uses the overload without a filter, so the static defaults apply and a loader
            // already cached for this project is reused.
            ClassLoader classLoader = getProjectClassLoader(project).getUrlClassLoader();
            return ClassUtils.forName(fullClzzName, classLoader);
        } catch (ClassNotFoundException e) {
            logger.error("load class error! clzz: {}", fullClzzName);
            logger.debug("", e);
        } catch (Exception e) {
            logger.error("初始化classLoader失败", e);
        }
        // Any failure, including classpath resolution errors, is logged and turns into null
        // instead of an exception.
        return null;
    }
    
    public static void setGroupPattern(String groupPattern) {
        DependencyLoaderUtils.groupPattern = groupPattern;
    }

    public static void setGroupPrefixes(List<String> groupPrefixes) {
        DependencyLoaderUtils.groupPrefixes = groupPrefixes;
    }
}
