/*
 * Maven goal that copies compiled classes from selected dependency jars into this project's build
 * output directory during resource processing. It installs an artifact filter built from the group
 * pattern, artifact pattern and group prefixes, then reads the filtered artifact set back. It
 * unzips each jar that has a resolved file into the output directory. The two predicates given to
 * the unzip helper test that an entry name does not start with META-INF and that it ends with
 * .class.
 */
package com.brasanor.huieryun.maven.plugins;

import com.brasanor.huieryun.maven.plugins.filter.ApiClassMigrationArtifactFilter;
import com.brasanor.huieryun.maven.plugins.util.FileUtils;

import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;

/**
 * 将符合过滤条件的依赖jar中的class解压到当前工程的output目录
 */
@Mojo(name = "api-class-migration", defaultPhase = LifecyclePhase.PROCESS_RESOURCES, requiresDependencyResolution = ResolutionScope.COMPILE)
public class ApiClassMigrationMojo extends CubeAbstractMojo {
    private Template template;

    @Parameter(property = "temp.dir")
    private String templateDir;

    @Parameter(property = "group.pattern")
    private String groupPattern;

    @Parameter(property = "group.prefix")
    private List<String> groupPrefixs;

    @Parameter(property = "artifact.pattern")
    private String artifactPattern;

    private List<String> dependencyFilePath = new ArrayList<>();

    @Parameter(defaultValue = "${project}")
    public MavenProject project;

    @Override
    protected void executeInner() throws IOException {
        // 将依赖的api extension jar里的内容解压到当前mvn project的output目录里面
        unzipJarClassToOutputDirectory();
    }

    /**
     *  将依赖的api extension jar里的内容解压到当前mvn project的output目录里面
     */
    private void unzipJarClassToOutputDirectory() {
        // 清空已缓存的artifacts，使新设置的过滤器生效
        project.setArtifacts(null);
        // The cached set is cleared on the line above, so the next getArtifacts call applies this
        // filter instead of returning the earlier unfiltered result.
        project.setArtifactFilter(new ApiClassMigrationArtifactFilter(groupPattern, artifactPattern, groupPrefixs));
        // 按过滤器重新获取依赖的artifacts
        Collection<Artifact> artifacts = project.getArtifacts();

        // This comes from the base class's project.build.outputDirectory parameter, so extracted
        // classes land beside the module's own compiled classes.
        String outputDirectory = this.getOutputDirectory();

        // 遍历artifact, 然后解压
        for (Artifact dependencyArtifact : artifacts) {
            // Artifacts without a resolved file are skipped silently rather than failing the goal.
            if (dependencyArtifact != null && dependencyArtifact.getFile() != null) {
                FileUtils.unzip(
                        new File(dependencyArtifact.getFile().getAbsolutePath()),
                        outputDirectory,
                        zipEntry -> !zipEntry.getName().startsWith("META-INF"),
                        zipEntry -> zipEntry.getName().endsWith(".class")
                );
            }
        }
    }
}
