/*
 * Loads self-described YAML documents from a directory. The path's entries are handed to
 * FileUtils.recursionFile, and each file it yields is parsed into a DoSelfDescribedYaml and
 * appended. A path that doesn't exist is skipped without error.
 */
package com.brasanor.huieryun.maven.plugins.component;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Dto;
import com.brasanor.huieryun.xmeta.tools.FileUtils;
import com.brasanor.huieryun.xmeta.util.YamlUtils;

import java.io.File;

public class FileDoSelfDescribedYamlReader extends AbstractDoSelfDescribedYamlReader {

    @Override
    public void read(String path) {
        File directory = new File(path);
        if (directory.exists()) {
            FileUtils.recursionFile(yamlFile -> {
                DoSelfDescribedYaml<Dto.IDtoAttribute> doSelfDescribedYaml = (DoSelfDescribedYaml) YamlUtils.loadYaml(yamlFile, DoSelfDescribedYaml.class);
                append(doSelfDescribedYaml);
            }, directory.listFiles());
        }
    }
}
