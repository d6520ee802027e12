/*
 * Runs a different set of scanners depending on which module of a multi-module build is being
 * compiled. The kind of module is found by comparing the project's artifactId against the parent's
 * artifactId plus a fixed suffix. Each scanner is built with the same project and log and run at
 * once, one after another. An artifactId that matches none of the suffixes falls through to the
 * business and flow-node scanners.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;

/**
 * bundle扫描器
 * 负责识别bundle是api还是eo之类，然后调用相应的扫描器
 */
@Mojo(name = "bundle-scan", requiresDependencyResolution = ResolutionScope.COMPILE, defaultPhase = LifecyclePhase.COMPILE)
public class BundleScanMojo extends AbstractMojo {

    @Parameter(defaultValue = "${project.parent.artifactId}", readonly = true)
    private String parentArtifactId;

    @Parameter(defaultValue = "${project}")
    private MavenProject mavenProject;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // The artifactId is compared against the parent artifactId with each suffix appended, so a
        // module is only classified when its name is exactly parent plus suffix.
        String artifactId = mavenProject.getArtifactId();
        Log log = getLog();

        // 模块artifactId = 父pom的artifactId + 模块后缀
        if ((parentArtifactId + "api").equals(artifactId)) {
            // Both scanners run in order against the same project, so they read the same compiled
            // classes.
            new ApiScanMojo(mavenProject, log).execute();
            new DtoScanMojo(mavenProject, log).execute();
        } else if ((parentArtifactId + "stdeo").equals(artifactId)
                || (parentArtifactId.replace("-center", "") + "stdeo").equals(artifactId)) {
            new EoScanMojo(mavenProject, log).execute();
        } else if ((parentArtifactId + "eo").equals(artifactId)
                || (parentArtifactId.replace("-center", "") + "eo").equals(artifactId)) {
            // The flow document scan runs before the entity scan for eo modules, while stdeo
            // modules get only the entity scan.
            new FlowDocScanMojo(mavenProject, log).execute();
            new EoScanMojo(mavenProject, log).execute();
        } else if ((parentArtifactId + "conf").equals(artifactId)) {
            new ConfScanMojo(mavenProject, log).execute();
        } else if ((parentArtifactId + "dao").equals(artifactId)) {
            // do nothing
        } else if ((parentArtifactId + "service").equals(artifactId)) {
            new ServiceScanMojo(mavenProject, log).execute();
        } else if ((parentArtifactId + "web").equals(artifactId)) {
            // do nothing
        } else if ((parentArtifactId + "event").equals(artifactId)) {
            new EventScanMojo(mavenProject, log).execute();
        } else {
            // Every module not caught above, including ones whose names follow no convention, gets
            // these two scans.
            new BizScanMojo(mavenProject, log).execute();
            new FlowNodeScanMojo(mavenProject, log).execute();
        }
    }
}
