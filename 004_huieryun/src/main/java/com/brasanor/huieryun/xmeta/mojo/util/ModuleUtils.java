/*
 * Infers module types and sibling module names from Maven artifactIds, module lists and packaging.
 * A type is recognized by its suffix at the end of the lowercased artifactId. Names of other
 * modules are made by appending or swapping that suffix. When no suffix matches, packaging and the
 * Spring Boot plugin decide between boot and API.
 */
package com.brasanor.huieryun.xmeta.mojo.util;

import com.brasanor.huieryun.meta.annotation.ModuleType;

import java.io.File;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.project.MavenProject;

/**
 * 和工程目录结构密切相关的工具类
 */
public class ModuleUtils {

	private static final String WAR = "war";

	/**
	 * 根据父工程获取子模块名(子模块名以标准模块类型后缀结尾)
	 *
	 * @return 子模块名: 父模块名称 + 模块类型后缀
	 */
	public static String getChildModuleName(MavenProject curProject, ModuleType moduleType) {
		// Order of choice: a declared child module with the suffix wins. Otherwise, inside a
		// parent whose artifactId prefixes this one, the result is the parent id plus the suffix.
		// Failing both, it is this project's id plus the suffix.
		String moduleName = getChildModuleName(curProject.getModules(), moduleType);
		if (StringUtils.isEmpty(moduleName)) {
			Pair<Boolean, String> subCheck = isCurModuleUnderSub(curProject);
			boolean isSubModule = subCheck.getLeft();
			if (isSubModule) {
				String parentArtifactId = subCheck.getRight();
				moduleName = parentArtifactId + moduleType.getValue();
			} else {
				moduleName = getChildModuleName(curProject.getArtifactId(), moduleType);
			}
		}
		return moduleName;
	}


	/**
	 * 当前模块是否是父模块下的子模块
	 *
	 * @return left:true 当前在模块下面 right:父模块名(无父模块时为当前模块名)
	 */
	public static Pair<Boolean, String> isCurModuleUnderSub(MavenProject curProject) {
		String curArtifactId = curProject.getArtifactId();
		if (curProject.getParent() != null) {
			String parentArtifactId = curProject.getParent().getArtifactId();
			// The prefix check is case-sensitive while the equality test ignores case. Parent shop
			// with current shop-order gives true, and parent shop with current shop gives false.
			boolean isSubModule = curArtifactId.startsWith(parentArtifactId)
					&& !curArtifactId.equalsIgnoreCase(parentArtifactId);
			return Pair.of(isSubModule, parentArtifactId);
		} else {
			return Pair.of(false, curArtifactId);
		}
	}


	/**
	 * 当前构建的模块是否不是顶层模块
	 */
	public static boolean isCubeSessionUnderSub(MavenSession mavenSession) {
		MavenProject topLevelProject = mavenSession.getTopLevelProject();
		MavenProject curProject = mavenSession.getCurrentProject();

		String curArtifactId = curProject.getArtifactId();
		String topArtifactId = topLevelProject.getArtifactId();

		// True when the project being built is not the session's top-level project.
		return !topArtifactId.equals(curProject.getArtifactId());
	}


	private static String getChildModuleName(List<String> modules, ModuleType moduleType) {
		if (CollectionUtils.isEmpty(modules)) {
			return null;
		}
		for (String module : modules) {
			// Returns the first declared module ending with the suffix, in declaration order; the
			// match is case-sensitive.
			if (module.endsWith(moduleType.getValue())) {
				return module;
			}
		}
		return null;
	}

	private static String getChildModuleName(String parentArtifactId, ModuleType moduleType) {
		return parentArtifactId + moduleType.getValue();
	}


	/**
	 * 判断是否存在指定同级模块类型
	 */
	public static boolean isSiblingModuleExists(MavenProject project, ModuleType siblingModuleType) {
		String siblingModuleName = getChildModuleName(project, siblingModuleType);
		// Looks for a directory named after the computed module under the parent's base directory.
		String filePath = project.getParent().getBasedir() + File.separator + siblingModuleName;
		return new File(filePath).exists();
	}


	/**
	 * 是否是可运行的war包或者由spring-boot-maven-plugin插件打出的jar
	 */
	public static boolean isExecutableTarget(MavenProject mavenProject) {
		return isWar(mavenProject) || isFatjar(mavenProject);
	}

	public static boolean isFatjar(MavenProject mavenProject) {
		return mavenProject.getPluginArtifacts().stream()
				.filter(pat -> pat.getGroupId().equalsIgnoreCase("org.springframework.boot")
						&& pat.getArtifactId().equalsIgnoreCase("spring-boot-maven-plugin")).count() == 1;
	}

	public static boolean isWar(MavenProject mavenProject) {
		return mavenProject.getPackaging().equalsIgnoreCase(WAR);
	}

	/**
	 * 判断是否为boot模块
	 */
	public static boolean isBootModule(MavenProject mavenProject) {
		return ModuleUtils.isModuleType(mavenProject, ModuleType.BOOT);
	}

	public static boolean isModuleType(MavenProject mavenProject, ModuleType moduleType) {
		return isModuleType(mavenProject.getArtifactId(), moduleType);
	}

	public static boolean isModuleType(String artifactId, ModuleType moduleType) {
		// Only the artifactId is lowercased, so the suffix value is compared as it stands.
		return artifactId.toLowerCase().endsWith(moduleType.getValue());
	}

	public static boolean isApiArtifact(String artifactId) {
		return ModuleType.API.equals(getModuleType(artifactId));
	}

	public static ModuleType getModuleType(String artifactId) {
		// The first type in getModuleTypes order whose suffix matches wins; the result is null
		// when none does.
		for (ModuleType moduleType : ModuleType.getModuleTypes()) {
			if (isModuleType(artifactId, moduleType)) {
				return moduleType;
			}
		}
		return null;
	}

	public static ModuleType getModuleType(MavenProject mavenProject) {
		ModuleType moduleType = getModuleType(mavenProject.getArtifactId());
		if (moduleType == null) {
			// Fallback for unsuffixed ids: a war or Spring Boot jar means BOOT, and other jar
			// packaging means API. Anything else, such as pom, stays null.
			if (isExecutableTarget(mavenProject)) {
				moduleType = ModuleType.BOOT;
			} else if (isJar(mavenProject)) {
				moduleType = ModuleType.API;
			}
		}
		return moduleType;
	}

	/**
	 * 将给定的artifactId转换成在给定模块类型下的artifactId
	 *
	 * @return 无法识别源模块类型时返回 null
	 */
	public static String convertArtifactIdAs(String artifactId, ModuleType targetModuleType) {
		ModuleType srcModuleType = getModuleType(artifactId);
		if (srcModuleType != null) {
			return convertArtiactId(artifactId, srcModuleType, targetModuleType);
		}
		return null;
	}

	/**
	 * 修改artifactId
	 */
	private static String convertArtiactId(String artifactId, ModuleType srcModuleType, ModuleType targetModuleType) {
		// The same type returns the id unchanged. Otherwise the source suffix length is cut off
		// and the target suffix appended, so name+srcSuffix becomes name+targetSuffix.
		if (srcModuleType == targetModuleType) {
			return artifactId;
		}
		return artifactId.substring(0, artifactId.length() - srcModuleType.getValue().length())
				+ targetModuleType.getValue();
	}

	public static boolean isPom(MavenProject mavenProject) {
		// Packaging is compared case-sensitively here, unlike isWar.
		return "pom".equals(mavenProject.getPackaging());
	}

	public static boolean isJar(MavenProject mavenProject) {
		return "jar".equals(mavenProject.getPackaging());
	}

}
