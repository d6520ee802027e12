/*
 * Derives module roles and sibling module names from Maven project metadata, mostly by checking
 * whether an artifact id ends with a ModuleType value. getModuleType tries that suffix first, then
 * falls back to packaging. getChildModuleName searches the declared modules, then builds a name
 * from the parent's or the project's own artifact id plus the type value. isSiblingModuleExists
 * checks that name as a path under the parent's base directory.
 */
package com.brasanor.huieryun.xmeta.mojo.util;

import com.brasanor.huieryun.meta.annotation.ModuleType;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.project.MavenProject;
import org.springframework.util.CollectionUtils;

public class ModuleUtils {

	private static final String WAR = "war";
	
	/**
	 * 获取模块对应的子模块名称
	 * 
	 * @param curProject
	 * @param moduleType
	 * @return
	 */
	public static String getChildModuleName(MavenProject curProject, ModuleType moduleType) {
		// 先从配置modules中查找
		String moduleName = getChildModuleName(curProject.getModules(), moduleType);
		// For example, "shop-order" under parent "shop" counts as a submodule, so a type whose
		// value is "-api" yields "shop-api". A project with no qualifying parent yields
		// "shop-order-api".
		if (StringUtils.isEmpty(moduleName)) {
			// 判断是否为子模块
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
	 * 是否为子模块
	 * 
	 * @param curProject
	 * @return
	 */
	public static Pair<Boolean, String> isCurModuleUnderSub(MavenProject curProject) {
		String curArtifactId = curProject.getArtifactId();
		if (curProject.getParent() != null) {
			String parentArtifactId = curProject.getParent().getArtifactId();
			// The prefix test is case-sensitive while the equality test ignores case, so "Shop"
			// under "shop" is not a submodule.
			boolean isSubModule = curArtifactId.startsWith(parentArtifactId)
					&& !(curArtifactId.equalsIgnoreCase(parentArtifactId));
			return Pair.of(isSubModule, parentArtifactId);
		} else {
			return Pair.of(false, curArtifactId);
		}
	}

	/**
	 * 当前请求是否为子模块
	 * 
	 * @param mavenSession
	 * @return
	 */
	public static boolean isCubeSessionUnderSub(MavenSession mavenSession) {
		MavenProject topLevelProject = mavenSession.getTopLevelProject();
		MavenProject curProject = mavenSession.getCurrentProject();
		String curArtifactId = curProject.getArtifactId();
		String topArtifactId = topLevelProject.getArtifactId();
		// True whenever the project being built is not the session's top-level project, compared
		// by artifact id only.
		return !(topArtifactId.equals(curArtifactId));
	}

	private static String getChildModuleName(List<String> modules, ModuleType moduleType) {
		if (CollectionUtils.isEmpty(modules))
			return null;

		for (String module : modules) {
			// The first declared module ending with the type value wins, so the order of the
			// modules list decides between several matches.
			if (module.endsWith(moduleType.getValue())) {
				return module;
			}
		}

		return null;
	}

	private static String getChildModuleName(String parentArtifactId, ModuleType moduleType) {
		return parentArtifactId + moduleType.getValue();
	}

	public static boolean isSiblingModuleExists(MavenProject project, ModuleType siblingModuleType) {
		String siblingModuleName = ModuleUtils.getChildModuleName(project, siblingModuleType);
		// Needs a non-null parent. It only tests that the path exists, not that it is a directory
		// or a module.
		String filePath = project.getParent().getBasedir() + File.separator + siblingModuleName;
		return (new File(filePath)).exists();
	}

	public static boolean isExecutableTarget(MavenProject mavenProject) {
		return (ModuleUtils.isWar(mavenProject) || ModuleUtils.isFatjar(mavenProject));
	}

	public static boolean isFatjar(MavenProject mavenProject) {
		// Exactly one Spring Boot plugin entry is required; zero or several entries give false.
		// Ids are compared ignoring case.
		return mavenProject.getPluginArtifacts().stream()
				.filter(pat -> pat.getGroupId().equalsIgnoreCase("org.springframework.boot")
						&& pat.getArtifactId().equalsIgnoreCase("spring-boot-maven-plugin"))
				.count() == 1;
	}

	public static boolean isWar(MavenProject mavenProject) {
		return mavenProject.getPackaging().equalsIgnoreCase(ModuleUtils.WAR);
	}
	
	public static boolean isBootModule(MavenProject mavenProject) {
		return ModuleUtils.isModuleType(mavenProject, ModuleType.BOOT);
	}

	public static boolean isModuleType(MavenProject mavenProject, ModuleType moduleType) {
		return ModuleUtils.isModuleType(mavenProject.getArtifactId(), moduleType);
	}

	public static boolean isModuleType(String artifactId, ModuleType moduleType) {
		// Only the artifact id is lowercased, so a type value containing upper-case letters never
		// matches.
		return artifactId.toLowerCase().endsWith(moduleType.getValue());
	}
	
	public static boolean isApiArtifact(String artifactId) {
		return ModuleType.API.equals(getModuleType(artifactId));
	}
	
	public static boolean isBootArtifact(String artifactId) {
		return ModuleType.BOOT.equals(getModuleType(artifactId));
	}
	
	public static ModuleType getModuleType(String artifactId) {
		// The first type in getModuleTypes order whose value is a suffix wins, so overlapping
		// suffixes depend on that order.
		for(ModuleType moduleType : ModuleType.getModuleTypes()) {
			if(isModuleType(artifactId, moduleType)) {
				return moduleType;
			}
		}
		
		return null;
	}
	
	/**
	 * 	获取Maven工程的模块类型
	 * @param mavenProject
	 * @return
	 */
	public static ModuleType getModuleType(MavenProject mavenProject) {
		ModuleType moduleType = getModuleType(mavenProject.getArtifactId());
		
		// Packaging is consulted only when no suffix matched, and the result can still be null,
		// for example with pom packaging.
		if(moduleType == null) {
			if (isExecutableTarget(mavenProject)) {
				moduleType = ModuleType.BOOT;
			} else if (ModuleUtils.isJar(mavenProject) && notInExcludeList(mavenProject)) { // 暂定将所有的jar类型maven模块视作api模块
				moduleType = ModuleType.API;
			}
		}
		
		return moduleType;
	}
	
	public static String convertArtifactIdAs(String artifactId, ModuleType targetModuleType) {
		
		ModuleType srcModuleType = getModuleType(artifactId);
		
		if(srcModuleType != null) {
			return convertArtiactId(artifactId, srcModuleType, targetModuleType);
		}
		
		return null;
	}
	
	private static String convertArtiactId(String artifactId, ModuleType srcModuleType, ModuleType targetModuleType) {
		if(srcModuleType == targetModuleType) {
			return artifactId;
		}
		
		// Swaps the source suffix for the target's: "shop-api" with source "-api" and target
		// "-boot" gives "shop-boot".
		return artifactId.substring(0, artifactId.length() - srcModuleType.getValue().length()) + targetModuleType.getValue();
	}

	public static boolean isPom(MavenProject mavenProject) {
		return "pom".equals(mavenProject.getPackaging());
	}

	public static boolean isJar(MavenProject mavenProject) {
		return "jar".equals(mavenProject.getPackaging());
	}

	public static boolean isServiceModule(MavenProject mavenProject) {
		return isModuleType(mavenProject, ModuleType.SERVICE);
	}
	
	public static boolean notInExcludeList(MavenProject mavenProject) {
		String artifactId = mavenProject.getArtifactId().toLowerCase();
		// The suffixes are checked against the lowercased id, so "Shop-DAO" is excluded as well.
		return !artifactId.endsWith("conf") &&
			   !artifactId.endsWith("dao")  &&
			   !artifactId.endsWith("eo")   &&
			   !artifactId.endsWith("ext")  && 
			   !artifactId.endsWith("stdeo")&&
			   !artifactId.endsWith("web");
	}
}
