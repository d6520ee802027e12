/*
 * Supplies the naming and type lookups used for configuration-bound fields: it builds accessor
 * names, maps Java type names to javassist CtClass objects, and picks the reader method name for a
 * type. Only boolean, int and long, in primitive or boxed form, have their own reader; every other
 * type falls back to readString or to the name String. Type names taken from parsed source are
 * resolved against the compilation unit first, then against java.lang, then as the bare name.
 */
package com.brasanor.huieryun.bundle.complement.conf;

import com.brasanor.huieryun.bundle.util.JavaparserUtil;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugin.logging.SystemStreamLog;

/**
 * 补充操作的工具类
 */
public class AppendUtil {
	
	/**
	 * 基础类值到拆包后类型的映射
	 */
	private static Map<String, Class> BASE_TYPES = new HashMap<>();
	/**
	 * Inverse of BASE_TYPES, from boxed class to primitive keyword, read by packed2primitiveName.
	 */
	private static Map<Class, String> PRIMITIVE_NAMES= new HashMap<>();

	/**
	 * Maps each primitive keyword to its javassist CtClass, letting fetchFieldCtType skip name
	 * resolution for these three types.
	 */
	private static Map<String, CtClass> BASE_CT_TYPES = new HashMap<>();
	private static Map<CtClass, String> CT_TYPES_READ_METHOD= new HashMap<>();
	/**
	 * Keyed by both the primitive keyword and the boxed simple name, so int and Integer both map
	 * to readInt, while a qualified name such as java.lang.Integer finds no entry.
	 */
	private static Map<String, String> STR_TYPES_READ_METHOD= new HashMap<>();


	static {
		BASE_TYPES.put("boolean", Boolean.class);
		BASE_TYPES.put("int", Integer.class);
		BASE_TYPES.put("long", Long.class);
		
		PRIMITIVE_NAMES.put(Boolean.class, "boolean");
		PRIMITIVE_NAMES.put(Integer.class, "int");
		PRIMITIVE_NAMES.put(Long.class, "long");
		
		BASE_CT_TYPES.put("boolean", CtClass.booleanType);
		BASE_CT_TYPES.put("int", CtClass.intType);
		BASE_CT_TYPES.put("long", CtClass.longType);


		CT_TYPES_READ_METHOD.put(CtClass.booleanType, "readBoolean");
		CT_TYPES_READ_METHOD.put(CtClass.intType, "readInt");
		CT_TYPES_READ_METHOD.put(CtClass.longType, "readLong");

		STR_TYPES_READ_METHOD.put("boolean", "readBoolean");
		STR_TYPES_READ_METHOD.put(Boolean.class.getSimpleName(), "readBoolean");
		STR_TYPES_READ_METHOD.put("int", "readInt");
		STR_TYPES_READ_METHOD.put(Integer.class.getSimpleName(), "readInt");
		STR_TYPES_READ_METHOD.put("long", "readLong");
		STR_TYPES_READ_METHOD.put(Long.class.getSimpleName(), "readLong");
	}

	/**
	 * 这里约定每个CubeValue修饰的字段,首字母大写,然后为名称加上前缀cubeAcquire
	 * @param fieldName
	 * @return
	 */
	public static final String packCubeAcquireMethodName(String fieldName) {
		char[] cs = fieldName.toCharArray();
		// Upper-cases an ASCII lowercase first letter by subtracting the gap between a and A. An
		// uppercase first letter is kept, and any other first character is rejected. For example,
		// port and Port both give cubeAcquirePort.
		if (cs[0] >= 'a' && cs[0] <= 'z') {
			cs[0] -= 32;
		}else if (cs[0] >= 'A' && cs[0] <= 'Z') {
		} else {
			throw new RuntimeException("CubeValue修饰的变量,只能以字母开头,现在的名称不符合要求:" + fieldName);
		}
		return "cubeAcquire" + String.valueOf(cs);
	}


	/**
	 * 获取字段的类型
	 *
	 * @param fieldDeclaration
	 * @return
	 */
	public static CtClass fetchFieldCtType(FieldDeclaration fieldDeclaration, ClassPool pool) {
		// Reads only the first declared variable's type, as written in source, so for int a, b the
		// result is the type of a.
		String resultTypeClassName = fieldDeclaration.getVariables().get(0).getType().asString();
		
		// Primitive keywords resolve directly here; boxed names such as Integer have no entry and
		// go through the lookup below.
		CtClass ctType = BASE_CT_TYPES.get(resultTypeClassName);
		if (ctType != null) {
			return ctType;
		}

		Optional<CompilationUnit> unit = fieldDeclaration.findCompilationUnit();
		// A field attached to a compilation unit is resolved in that unit's context, logging to
		// the console; a detached field has its type text used as a canonical name.
		if (unit.isPresent()) {
			return packCtClassByNames(Collections.singletonList(resultTypeClassName), pool, unit.get(), new SystemStreamLog())[0];
		}
		String canonicalName = resultTypeClassName;
		return findCtClassByCanonicalName(pool, canonicalName);
	}



	/**
	 * 查找指定类的CtClass
	 *
	 * @param pool
	 * @param canonicalName
	 * @return
	 */
	public static CtClass findCtClassByCanonicalName(ClassPool pool, String canonicalName) {
		try {
			return pool.get(canonicalName);
		} catch (NotFoundException e) {
			// Wraps the checked lookup failure so callers need not declare NotFoundException.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 根据编译单元获取对应的javassist类,包装异常
	 * @param pool
	 * @param unit
	 * @return
	 */
	public static CtClass fetchCtClass4CompilationUnit(ClassPool pool, CompilationUnit unit) {
		// 根据包名和类名,获取类全名
		String classCanonicalName = JavaparserUtil.compilationUnit2canonicalName(unit);

		return findCtClassByCanonicalName(pool, classCanonicalName);
	}

	/**
	 * 根据javassist classType获取Conf的reader名称
	 *
	 * @param resultTypeCtClass
	 * @return
	 */
	public static String packConfReaderMethodName(CtClass resultTypeCtClass) {
		// Only the three primitive CtClass constants have readers; the CtClass for a boxed class
		// such as java.lang.Integer yields readString.
		String readMethodName = CT_TYPES_READ_METHOD.get(resultTypeCtClass);
		if (StringUtils.isBlank(readMethodName)) {
			return "readString";
		}
		return readMethodName;
	}

	/**
	 * 根据类名称获取对应Reader名称
	 *
	 * @param resultType
	 * @return
	 */
	public static String packConfReaderMethodName(String resultType) {
		String readMethodName = STR_TYPES_READ_METHOD.get(resultType);
		if (StringUtils.isBlank(readMethodName)) {
			return "readString";
		}
		return readMethodName;
	}
	/**
	 * 原始类型拆包
	 * @param resultType
	 * @return
	 */
	public static Class primitive2packed(Class resultType) {
		// Looks up by simple name, so int.class gives Integer.class. Integer.class, whose simple
		// name is Integer, is returned unchanged, as is any other class.
		Class clazz = BASE_TYPES.get(resultType.getSimpleName());
		if (clazz != null) {
		return clazz;
	} else {
			return resultType;
		}
	}

	/**
	 * Resolves each name in up to three attempts and returns the CtClass objects in input order,
	 * or an empty array for an empty list. For String, the name built from the unit may not be
	 * found, and java.lang.String is tried next. The last attempt passes the name unchanged, as
	 * for a primitive keyword, and only that attempt's failure is thrown, as an unchecked
	 * exception.
	 */
	public static CtClass[] packCtClassByNames(List<String> typeNames, ClassPool classPool, CompilationUnit unit, Log log){
		List<CtClass> collect = new ArrayList<>();
		for (String typeName : typeNames) {
			CtClass ctClass = null;
			if (ctClass == null) {
				String canonicalName = JavaparserUtil.packCanonicalName(typeName, unit);
				try {
					ctClass = classPool.get(canonicalName);
				} catch (NotFoundException ex) {
					log.info(canonicalName + "不在class路径,尝试java.lang下查找");
					ctClass = null;
				}
			}
			if (ctClass == null) {
				// 再尝试将字符串理解成java.lang下的类型
				String langTypeName = "java.lang." + typeName;
				try {
					ctClass = classPool.get(langTypeName);
				} catch (NotFoundException ex) {
					log.info(langTypeName + "不在java.lang路径,尝试用基础类型查找");
					ctClass = null;
				}
			}
			if (ctClass == null) {
				// 最后按原名称(基础类型)查找
				try {
					ctClass = classPool.get(typeName);
				} catch (NotFoundException e) {
					throw new RuntimeException(e);
				}
			}
			collect.add(ctClass);
		}
		if (CollectionUtils.isNotEmpty(collect)) {
			return collect.toArray(new CtClass[collect.size()]);
		} else {
			return new CtClass[0];
		}
	}

	/**
	 * 通过拆包类型获取对应的原始类型
	 * @param resultTypeClass
	 * @return
	 */
	public static String packed2primitiveName(Class resultTypeClass) {
		// Integer.class gives int; any class without a primitive entry, String.class included,
		// gives the text String.
		String resultTypeName = PRIMITIVE_NAMES.get(resultTypeClass);
		if (StringUtils.isEmpty(resultTypeName)) {
			resultTypeName = "String";
		}
		return resultTypeName;
	}


}
