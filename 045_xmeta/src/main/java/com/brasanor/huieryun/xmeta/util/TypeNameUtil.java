/*
 * Helpers that split generic type strings and reduce parameter types to their outer type, with
 * PageInfo matched by canonical or simple name.
 */
package com.brasanor.huieryun.xmeta.util;

import cn.hutool.core.lang.Pair;
import cn.hutool.core.util.StrUtil;

import com.brasanor.huieryun.xmeta.fodel.FodelBuilder;
import com.brasanor.huieryun.xmeta.fodel.ParamFodel;
import com.github.pagehelper.PageInfo;

public class TypeNameUtil {

	public static Pair<String, String> parseType(String fullType) {
		if (fullType.endsWith(">")) {
			// Splits at the first '<' and drops the final '>', so List<Map<K,V>> gives (List,
			// Map<K,V>).
			int pos = fullType.indexOf("<");
			String baseType = fullType.substring(0, pos);
			String subType = fullType.substring(pos + 1, fullType.length() - 1);
			return Pair.of(baseType, subType);
		} else {
			return Pair.of(fullType, "");
		}
	}

	public static String packType4save(ParamFodel paramFodel) {
		String paramType = null;
		String typeInstr = paramFodel.getType();

		// PageInfo parameters take their string from FodelBuilder; all others use the parameter's
		// own buildStr.
		if (isClassName(typeInstr, PageInfo.class)) {
			paramType = FodelBuilder.packRespSubClazzStrByParamFodel(paramFodel);
		} else {
			paramType = paramFodel.buildStr();
		}
		// Everything from the first '<' onward is cut, so List<Foo> is saved as List.
		if (paramType.contains("<")) {
			paramType = StrUtil.subBefore(paramType, '<', false);
		}

		if (paramType == null) {
			paramType = paramFodel.getType();
		}

		return paramType;
	}

	private static boolean isClassName(String typeInstr, Class<?> clazz) {
		return clazz.getCanonicalName().equals(typeInstr) || clazz.getSimpleName().equals(typeInstr);
	}

	public static String extraType(String type) {

		if (type.contains("<")) {
			String boxType = StrUtil.subBefore(type, "<", false);
			// Only PageInfo wrappers are unwrapped: PageInfo<Foo> becomes Foo, while List<Foo> is
			// returned unchanged.
			if (isClassName(boxType, PageInfo.class)) {
				// 取出分页包装类型中的泛型参数
				Pair<String, String> parseType = parseType(type);
				if (StrUtil.isNotEmpty(parseType.getValue())) {
					type = parseType.getValue();
				}
			}
		}
		return type;
	}
}
