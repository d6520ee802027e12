/*
 * Records where a yaml file lives, either as a file under a directory or as an entry inside a jar,
 * and builds its full path.
 */
package com.brasanor.huieryun.xmeta.util;

import java.io.File;

import lombok.Data;

/**
 * yaml文件的位置：目录下的文件，或jar包内的条目
 */
@Data
public class FileLocation {

    private final FileLocationType containerType;

    /**
     * 所在模块或jar包的名称
     */
    private String containerName;

    /**
     * 目录或jar包的路径
     */
    private String containerPath;

    /**
     * 相对containerPath的路径
     */
    private String filePath;

    public String getFullPath() {
        if (containerType == FileLocationType.JAR) {
            // Jar entries use the !/ separator, e.g. lib/a.jar and x.yaml give lib/a.jar!/x.yaml.
            return containerPath + "!/" + filePath;
        }
        return containerPath + File.separator + filePath;
    }
}
