/*
 * Reads a classpath properties file into a new Properties object and swaps it into a shared static
 * field that getProperties returns; both methods lock on the class, so readers see the last
 * completed load.
 */
package com.brasanor.huieryun.scheduler.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取类路径下的配置文件，每次load生成新的Properties
 */
public class PropertiesUtils {

	private static Properties properties = new Properties();

	/**
	 * @param path 类路径资源，如 /quartz_db.properties
	 */
	public static synchronized void load(String path) {
		Properties loaded = new Properties();
		try (InputStream in = PropertiesUtils.class.getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalArgumentException("找不到配置文件：" + path);
			}
			loaded.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("读取配置文件出错：" + path, e);
		}
		// Assigned only after a complete successful read, so a missing or unreadable file throws
		// and leaves the earlier properties in place.
		properties = loaded;
	}

	public static synchronized Properties getProperties() {
		return properties;
	}
}
