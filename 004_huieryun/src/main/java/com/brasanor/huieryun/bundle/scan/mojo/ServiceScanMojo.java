/*
 * Builds the bundle base descriptor for a Maven module and writes it to
 * BundleConstants.BASE_LOCATION. execute first adds the module's compiled output directories to
 * the default class loader, so that application.yml can be read as a resource.
 * getInfoFromApplicationYml then parses the bundle node, validates the required fields and
 * resolves the declared dependencies against the project's resolved artifacts. Maven coordinates
 * and a creation time are stamped on last. The static flag stopWhenBundleDefinitionMissing is set
 * while parsing, and execute reads it to decide whether a failure aborts the build or only logs a
 * warning.
 */
package com.brasanor.huieryun.bundle.scan.mojo;

import com.brasanor.huieryun.bundle.constant.BundleConstants;
import com.brasanor.huieryun.bundle.dto.BundleBaseDto;
import com.brasanor.huieryun.bundle.util.ConfigUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.ClassUtils;

public class ServiceScanMojo extends BaseScanMojo {

    private static final String stopCompilingWhenBundleDefinitionMissing = "stop-compiling-when-bundle-definition-missing";
    /**
     * Stays false until an application.yml has been parsed, so a missing file on first use only
     * produces a warning. Because it is static, the last parsed value carries over to later
     * executions in the same JVM.
     */
    private static Boolean stopWhenBundleDefinitionMissing = false;
    public static final YAMLMapper yamlMapper = new YAMLMapper();

    public ServiceScanMojo(MavenProject mavenProject, Log log) {
        super(mavenProject, log);
    }

    @Override
    public void execute() {
        try {
            ClassLoader parentClassLoader = ClassUtils.getDefaultClassLoader();
            // The cast requires the default loader to be a URLClassLoader; otherwise a
            // ClassCastException is raised and handled by the catch below like any other failure.
            URLClassLoader classLoader = Objects.requireNonNull((URLClassLoader) parentClassLoader, "类加载器为空");
            // 添加模块下的class进入classLoader
            compileClasspathElements.stream().filter(classpath -> new File(classpath).isDirectory()).forEach(classpathElement -> {
                ConfigUtils.addURLToClassLoad(classLoader, classpathElement);
            });

            Set<Artifact> artifacts = mavenProject.getArtifacts();
            BundleBaseDto bundleBase = getInfoFromApplicationYml(classLoader, artifacts);
            bundleBase.setGroupId(this.groupId);
            bundleBase.setArtifactId(this.artifactId);
            bundleBase.setVersion(this.version);
            bundleBase.setCreateTime(new Date());
            writeFile(bundleBase, BundleConstants.BASE_LOCATION);
        } catch (Exception e) {
            // When the yml was parsed, its flag decides, and it defaults to true when the key is
            // absent. When application.yml itself was missing, the flag keeps its earlier value
            // (false on first use), so the build continues with a warning.
            if (stopWhenBundleDefinitionMissing) {
                log.error("生成" + BundleConstants.BASE_LOCATION + "文件失败");
                throw new RuntimeException(e);
            } else {
                log.warn("生成" + BundleConstants.BASE_LOCATION + "文件失败，"
                    + stopCompilingWhenBundleDefinitionMissing + "设置为false，功能包继续编译");
            }
        }
    }

    /**
     * 动态加载application.yml文件的功能包基本信息
     *
     * @return 返回BundleBaseDto
     */
    private BundleBaseDto getInfoFromApplicationYml(URLClassLoader classLoader, Set<Artifact> artifactSet) throws IOException {
        BundleBaseDto bundleBase = new BundleBaseDto();
        try (InputStream resourceAsStream = classLoader.getResourceAsStream("application.yml");) {
            if (resourceAsStream == null) {
                throw new RuntimeException("功能包基本信息没定义:application.yml文件不存在");
            }

            JsonNode jsonNode = yamlMapper.readTree(resourceAsStream);

            // A missing key yields MissingNode, whose asBoolean(true) returns true, so failures
            // abort the build unless the yml sets the key to false. It is set before validation,
            // so the validation errors below already respect it.
            ServiceScanMojo.stopWhenBundleDefinitionMissing = jsonNode.path(ServiceScanMojo.stopCompilingWhenBundleDefinitionMissing).asBoolean(true);

            JsonNode bundleJsonNode = jsonNode.path("bundle");
            // path never returns null; a missing key gives a MissingNode, hence the instanceof
            // check instead of a null check.
            if (bundleJsonNode instanceof MissingNode) {
                throw new RuntimeException("功能包基本信息没定义:application.yml文件bundle节点配置不存在");
            }
            // Validation messages are collected here, each followed by ';', and thrown together
            // after dependencies are resolved. One run therefore reports every problem, e.g.
            // "bundle.name不能为空;bundle.descr不能为空;".
            StringBuilder sb = new StringBuilder();
            String type = bundleJsonNode.path("type").asText();
            notEmpty(sb, type, "bundle.type不能为空");
            // requireIn ignores empty values, so an empty type gets only the notEmpty message and
            // not both.
            requireIn(sb, type, Arrays.asList("frontend", "backend", "center"), "bundle.type的值只能为frontend, backend, center其中一个");
            bundleBase.setType(type);

            String parent = bundleJsonNode.path("parent").asText();
            notEmpty(sb, parent, "bundle.parent不能为空");
            bundleBase.setParentBundle(parent);

            String module = bundleJsonNode.path("module").asText();
            notEmpty(sb, module, "bundle.module不能为空");
            bundleBase.setModule(module);

            // application is the only field stored without any check; a missing key stores an
            // empty string.
            String application = bundleJsonNode.path("application").asText();
            bundleBase.setApplication(application);

            String domain = bundleJsonNode.path("domain").asText();
            notEmpty(sb, domain, "bundle.domain不能为空");
            bundleBase.setDomain(domain);

            String name = bundleJsonNode.path("name").asText();
            notEmpty(sb, name, "bundle.name不能为空");
            bundleBase.setName(name);

            String descr = bundleJsonNode.path("descr").asText();
            notEmpty(sb, descr, "bundle.descr不能为空");
            bundleBase.setDescr(descr);

            List<BundleBaseDto.Dependency> dependencyResults = new ArrayList<>();
            String dependencies = bundleJsonNode.path("dependencies").asText();
            // A missing dependencies key gives "" from asText, which StringUtils.split turns into
            // an empty array, leaving an empty dependency list.
            String[] dependencyArray = StringUtils.split(dependencies, ",");
            for (String dependency : dependencyArray) {
                List<Artifact> dependency_detail = new ArrayList<>();
                for (Artifact artifact : artifactSet) {
                    String bundleArtifact = getBundleArtifact(artifact.getArtifactId());
                    // Text before the first '_' is the group and the rest is the bundle name.
                    // Without '_', indexOf is -1 and the whole trimmed entry is used.
                    String dependencyArtifact = dependency.substring(dependency.indexOf('_') + 1).trim();
                    // 功能包名称与指定依赖的功能包名称一致 并且在 分组相同的情况下(格式: groupId_artifactId), 才算一个依赖
                    if (Objects.equals(getBundleArtifact(dependencyArtifact), bundleArtifact)) {
                        if (dependency.contains("_")) {
                            String[] segs = dependency.split("_");
                            // segs[0] is the group. On a mismatch, continue moves to the next
                            // artifact, so another artifact with the same name and the right group
                            // can still match.
                            if (segs.length >= 2 && segs[0].equals(artifact.getGroupId())) {
                                // ok
                            } else {
                                log.info(dependency + "和" + artifact.getGroupId() + "的分组不一致");
                                continue;
                            }
                        }

                        BundleBaseDto.Dependency dependencyDto = new BundleBaseDto.Dependency();
                        dependencyDto.setGroupId(artifact.getGroupId());
                        // The stored artifactId loses its postfix but keeps any "bundle-" prefix,
                        // e.g. "bundle-order-api" becomes "bundle-order-".
                        dependencyDto.setArtifactId(getArtifact(artifact.getArtifactId()));
                        dependencyDto.setVersion(artifact.getBaseVersion());
                        dependencyResults.add(dependencyDto);
                        // Only the first matching artifact is recorded per entry; an entry with no
                        // match adds nothing and raises no error.
                        break;
                    }

                }
            }
            bundleBase.setDependencies(dependencyResults);
            // The collected messages are thrown only after dependencies are set, and the exception
            // propagates to execute.
            if (sb.length() > 0) {
                throw new RuntimeException(sb.toString());
            }
        }

        return bundleBase;
    }

    /**
     * 获取种子artifactId
     * 依赖包的各个模块 获取到模块名称,包含bundle-前缀的去除前缀
     */
    public static String getBundleArtifact(String artifactId) {
        // Returns null for null or empty input; otherwise it strips one leading "bundle-" and then
        // one postfix via removePostfix.
        if (org.springframework.util.StringUtils.isEmpty(artifactId)) {
            return null;
        }
        // 去除前缀
        if (artifactId.startsWith("bundle-")) {
            // replaceFirst takes a regex, but "bundle-" has no special characters, so exactly the
            // prefix is removed.
            artifactId = artifactId.replaceFirst("bundle-", "");
        }

        return removePostfix(artifactId);
    }

    public static String getArtifact(String artifactId) {
        if (org.springframework.util.StringUtils.isEmpty(artifactId)) {
            return null;
        }
        return removePostfix(artifactId);
    }

    /**
     * 过滤依赖包artifactId
     */
    public static String removePostfix(String artifactId) {
        if (org.springframework.util.StringUtils.isEmpty(artifactId)) {
            return null;
        }
        // Suffixes are tried in this order and only the first match is removed. "stdeo" comes
        // before "eo", so "userstdeo" becomes "user" rather than "userstd".
        String[] modulePostfix = {"api", "stdeo", "eo", "conf", "dao", "biz", "service", "web", "event"};

        for (String postfix : modulePostfix) {
            if (artifactId.endsWith(postfix)) {
                // Since the string ends with the suffix, lastIndexOf finds its start; a separating
                // '-' is kept, so "order-api" becomes "order-", and a name equal to a postfix,
                // such as "api", becomes "".
                return artifactId.substring(0, artifactId.lastIndexOf(postfix));
            }
        }
        return artifactId;
    }

    /**
     * Appends msg and ';' to sb only when value has text and is not in list.
     */
    private static void requireIn(StringBuilder sb, String value, List<String> list, String msg) {
        if (org.springframework.util.StringUtils.hasText(value) && !list.contains(value)) {
            sb.append(msg).append(";");
        }
    }

    /**
     * Appends msg and ';' when value is null, empty or only whitespace; returns the same builder.
     */
    private static StringBuilder notEmpty(StringBuilder sb, String value, String msg) {
        if (!org.springframework.util.StringUtils.hasText(value)) {
            sb.append(msg).append(";");
        }
        return sb;
    }

}
