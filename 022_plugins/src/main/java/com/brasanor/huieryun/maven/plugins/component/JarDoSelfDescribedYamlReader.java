/*
 * Loads self-described YAML documents packed in a jar. Each matching entry is parsed through
 * YamlUtils, using the jar path and the entry name, and then appended. An IOException is logged as
 * a warning and ends the scan; documents appended before it stay in place.
 */
package com.brasanor.huieryun.maven.plugins.component;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Dto;
import com.brasanor.huieryun.xmeta.util.YamlUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarDoSelfDescribedYamlReader extends AbstractDoSelfDescribedYamlReader {

    public static Logger logger = LoggerFactory.getLogger(JarDoSelfDescribedYamlReader.class);

    @Override
    public void read(String path) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(path);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                // The match is on the full entry name: xmeta/do/a.yml qualifies, and so does
                // xmetadata/b.yaml, because only the leading text is checked, while
                // META-INF/xmeta/a.yaml does not.
                if (!jarEntry.isDirectory() && jarEntry.getName().startsWith("xmeta") && (jarEntry.getName().endsWith(".yaml") || jarEntry.getName().endsWith(".yml"))) {
                    DoSelfDescribedYaml<Dto.IDtoAttribute> dtoAttributeDoSelfDescribedYaml = (DoSelfDescribedYaml) YamlUtils.loadYamlFromZipEntry(path, jarEntry.getName(), DoSelfDescribedYaml.class);
                    append(dtoAttributeDoSelfDescribedYaml);
                }
            }
        } catch (IOException ioException) {
            logger.warn("读取jar文件io异常：", ioException);
        }
    }
}
