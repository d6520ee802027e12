/*
 * Loads YAML with SnakeYAML from a filesystem path, a classpath resource or a zip entry. Every
 * loader builds a fresh parser through prepare. When a class is given, prepare binds the document
 * root to that class; when the class is null it uses SnakeYAML's generic maps and lists.
 */
package com.brasanor.huieryun.xmeta.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

public class YamlUtils {

    public static <T> T loadYaml(String filePath, Class<T> clazz) {
        return loadYaml(new File(filePath), clazz);
    }

    public static <T> T loadYaml(File file, Class<T> clazz) {
        T obj = null;
        try {
            FileInputStream is = new FileInputStream(file);
            obj = loadYaml(clazz, obj, is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
        return obj;
    }

    private static <T> T loadYaml(Class<T> clazz, T obj, FileInputStream is) {
        return prepare(clazz).load(is);
    }

    private static <T> Yaml prepare(Class<T> clazz) {
        Yaml yaml = null;
        if (clazz != null) {
            Constructor constructor = new Constructor(clazz);
            yaml = new Yaml(constructor);
        } else {
            yaml = new Yaml();
        }
        return yaml;
    }

    public static <T> T loadYamlFromClasspath(String filePath, Class<T> clazz) {
        Yaml yaml = prepare(clazz);
        // Class.getResourceAsStream resolves a path that has no leading '/' against YamlUtils' own
        // package.
        return yaml.load(YamlUtils.class.getResourceAsStream(filePath));
    }

    public static <T> T loadYamlFromZipEntry(String filePath, String entryName, Class<T> clazz) throws IOException {
        Yaml yaml = prepare(clazz);
        // The whole entry is first read into a UTF-8 string, and the archive is opened and closed
        // inside that read.
        return yaml.load(ZipFileReader.readEntryAsString(filePath, entryName));
    }

    public static <T> T loadYamlFromZipEntry(ZipFile zipFile, ZipEntry zipEntry, Class<T> clazz) throws IOException {
        Yaml yaml = prepare(clazz);
        return yaml.load(ZipFileReader.readEntryAsString(zipFile, zipEntry));
    }
}
