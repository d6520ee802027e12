/*
 * Parses YAML into Java objects from a file, a classpath resource or a zip entry, always through a
 * Yaml instance built by prepare. When a target class is given, the document root is bound to that
 * class. When the class is null, a default Yaml returns plain maps, lists and scalars. Each call
 * builds a new Yaml, so nothing is shared between calls.
 */
package com.brasanor.huieryun.xmeta.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlUtils {
    
    private static Logger logger = LoggerFactory.getLogger(YamlUtils.class);
    
    public static <T> T loadYaml(String filePath, Class<T> clazz){
        return loadYaml(new File(filePath), clazz);
    }

    /**
     * Returns null if the file cannot be opened or read: the IOException is logged through LogUtil
     * and is not rethrown.
     */
    public static <T> T loadYaml(File file, Class<T> clazz) {
        T obj = null;
        try {
            logger.debug("load xmeta yaml from :"+file.getAbsolutePath());
            FileInputStream is = new FileInputStream(file);
            obj  = loadYaml(clazz, obj, is);
            is.close();
        } catch (IOException e) {
            LogUtil.error(e);
        }

        return obj;
    }

	private static <T> T loadYaml(Class<T> clazz, T obj, FileInputStream is) {
		return (T)prepare(clazz).load(is);
	}

	/**
	 * The dump options set block flow and plain scalars, and missing properties are marked to be
	 * skipped rather than rejected.
	 */
	private static <T> Yaml prepare(Class<T> clazz) {
		Yaml yaml = null;
		if(clazz != null) {
			final DumperOptions dumperOptions = new DumperOptions();
			dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
			dumperOptions.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
			dumperOptions.setPrettyFlow(false);

			final Representer representer = new Representer();
			representer.getPropertyUtils().setSkipMissingProperties(true);

			final Constructor constructor = new Constructor(clazz);
			yaml = new Yaml(constructor, representer, dumperOptions);
		} else {
			yaml = new Yaml();
		}
		
		return yaml;
	}

    /**
     * Class.getResourceAsStream resolves a path without a leading slash against this class's
     * package.
     */
    public static <T> T loadYamlFromClasspath(String filePath, Class<T> clazz){
    	Yaml yaml = prepare(clazz);
    	return (T)yaml.load(YamlUtils.class.getResourceAsStream(filePath));
    }

    /**
     * Unlike the file loader, read failures here reach the caller as IOException.
     */
    public static <T> T loadYamlFromZipEntry(String filePath, String entryName, Class<T> clazz) throws IOException{
    	Yaml yaml = prepare(clazz);
    	logger.debug("load xmeta yaml in jar :{}#!{}", filePath, entryName);
    	return (T)yaml.load(ZipFileReader.readEntryAsString(filePath, entryName));
    }

    public static <T> T loadYamlFromZipEntry(ZipFile zipFile, ZipEntry zipEntry,  Class<T> clazz) throws IOException{
    	Yaml yaml = prepare(clazz);
    	return (T)yaml.load(ZipFileReader.readEntryAsString(zipFile, zipEntry));
    }

    
}
