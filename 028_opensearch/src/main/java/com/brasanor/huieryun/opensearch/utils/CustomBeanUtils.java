/*
 * Converts between beans, maps and JSON by round-tripping values through one shared Jackson
 * ObjectMapper: serialize to bytes, then read the bytes back as the target type. Jackson failures
 * are wrapped in BusinessRuntimeException with the method signature in the message.
 */
package com.brasanor.huieryun.opensearch.utils;

import com.brasanor.lang.BusinessRuntimeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CustomBeanUtils 
{
	/**
	 * These type tokens keep the generic types, so Jackson builds Map<String, Object> and
	 * List<Map<String, Object>> instead of raw types.
	 */
	private static final TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {};
	private static final TypeReference<List<Map<String, Object>>> mapsTypeRef = new TypeReference<List<Map<String, Object>>>() {};
	
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	public static <T> T populate(Map<String, ? extends Object> properties ,Class<T> valueType)
	{
		try {
			// Keys are bound as bean properties, e.g. {"name":"a"} sets name to "a"; with a
			// default ObjectMapper an unknown key fails and is rethrown below.
			return objectMapper.readValue(objectMapper.writeValueAsBytes(properties),valueType);
		}
		catch (Exception e) {
			throw new BusinessRuntimeException("CustomBeanUtils.populate(Map<String, ? extends Object> properties,Class<T> valueType)执行异常",e);
		}
	}
	
	public static Map<String, Object> describe(Object bean)
	{
		try {
			return objectMapper.readValue(objectMapper.writeValueAsBytes(bean),mapTypeRef);
		} catch (Exception e) {
			throw new BusinessRuntimeException("CustomBeanUtils.describe(Object bean)执行异常",e);
		}
	}
	
	public static Map<String, Object> convertMap(Map<String, String> tempMap)
	{
		// Returns the same map object under a wider type, with no copy and no check of its values.
		return (Map<String, Object>) (Map<?, ?>)(tempMap);
	}
	
	/**
	 * 将指定范型类型的集合对象列表转换成键值类型的集合
	 */
	public static <T> List<Map<String, Object>> objectsToMaps(final Collection<T> objList)
	{
        try{
            return objectMapper.readValue(objectMapper.writeValueAsBytes(objList), mapsTypeRef);
        }
        catch(Exception e){
        	throw new BusinessRuntimeException("CustomBeanUtils.objectsToMaps(Collection<T> objList)执行异常", e);
        }
    }
	
	/**
	 * 将bean对象转换成json字符串,即序列化<br/>
	 * 若T是基本类型或者java.lang包下的类型，则原样输出，<br/>
	 * 若json格式化后的字符串以双引号开头，则去掉其中所有双引号
	 */
	public static <T> String toJson(T t) 
	{
		if(t.getClass().isPrimitive()) {
			return String.valueOf(t);
		}
		// Types from java.lang such as String or Integer are returned through toString, so a
		// String comes back without JSON quotes; a null argument throws NullPointerException on
		// the first getClass call.
		if(t.getClass().getName().startsWith("java.lang")) {
			return t.toString();
		}
		try {
			String result = objectMapper.writeValueAsString(t);
			// A JSON string literal loses every double quote, e.g. LogicalSymbol.AND serializes to
			// "AND" with quotes and is returned as AND.
			if(null != result && !result.startsWith("{") && result.startsWith("\"")) {
				result = result.replace("\"", "");
			}
			return result;
		} catch (JsonProcessingException e) {
			throw new BusinessRuntimeException("CustomBeanUtils.toJson(T t)执行异常", e);
		}
	}
	
}
