/*
 * Loads a classpath resource into a single string by reading it line by line and joining the lines
 * with their line breaks dropped.
 */
package com.brasanor.huieryun.opensearch.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.lang.Nullable;

public class MappingUtils 
{
	private static final Logger logger = LoggerFactory.getLogger(MappingUtils.class);
	
	public static String getMappingJson(String indexMappingFileName , @Nullable ClassLoader classLoader) {
		
		// A null class loader lets ClassPathResource fall back to its default loader.
		Resource fileRource = new ClassPathResource(indexMappingFileName, classLoader);
		BufferedReader reader  = null;
		try 
		{
			// No charset is given, so the platform default encoding decodes the file.
			reader = new BufferedReader(new InputStreamReader(fileRource.getInputStream()));
			String line ;
			StringBuilder builder =new StringBuilder();
			while((line = reader.readLine()) != null){
				line = line.replace("\r\n\t", ""); // 去掉 \r\n\t 字符序列
				builder.append(line);
            }
			return builder.toString();
		} 
		catch (IOException e) {
			// The I/O cause is logged here but not attached to the RuntimeException thrown next.
			logger.error("读取{}失败！!",indexMappingFileName,e);
			throw new RuntimeException(indexMappingFileName +" read Failure!");
		}finally {
			// Errors while closing the reader are swallowed so they cannot replace the result or
			// the earlier exception.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {}
		}
		
	}
}
