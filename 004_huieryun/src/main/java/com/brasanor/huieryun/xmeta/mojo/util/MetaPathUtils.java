/*
 * Builds paths for xmeta generated sources and maps them to compiled class paths.
 */
package com.brasanor.huieryun.xmeta.mojo.util;

import com.brasanor.huieryun.xmeta.mojo.MetaConsts;

import java.io.File;

/**
 * xmeta 代码生成的基本路径生成工具类
 */
public class MetaPathUtils {


	public static String packXmetaSourceFolder(String baseDir) {
		return baseDir + File.separator + MetaConsts.XMETA_GEN_ROOT;
	}


	/**
	 * 将生成源码目录下的java文件路径转换为 target/classes 下的class文件路径
	 */
	public static String tranJavaPath2classPath(String javaFilePath) {
		// Replaces every occurrence: with generation root R, base/R/a/B.java becomes
		// base/target/classes/a/B.class.
		return javaFilePath.replace(MetaConsts.XMETA_GEN_ROOT, "target" + File.separator + "classes")
				.replace(".java", ".class");
	}

}
