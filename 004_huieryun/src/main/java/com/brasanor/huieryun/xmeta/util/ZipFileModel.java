/*
 * Tree node for the files and directories of a zip, where each directory holds child nodes and the
 * root can also keep an index by entry name.
 */
package com.brasanor.huieryun.xmeta.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * zip包内的文件或目录，目录下挂子条目
 */
@Data
public class ZipFileModel {

    /**
     * The final name is the only argument of the Lombok-generated constructor.
     */
    private final String name;
    private boolean directory;
    private List<ZipFileModel> files = new ArrayList<>();
    /**
     * 条目名 -> 条目，只在根上设置
     */
    private Map<String, ZipFileModel> mapZipFileModel;

    public void addFile(ZipFileModel file) {
        files.add(file);
    }

    public ZipFileModel getEntry(String entryName) {
        // Returns null both when no index map is set, as on nodes other than the root, and when
        // the entry name is absent from the map.
        return mapZipFileModel == null ? null : mapZipFileModel.get(entryName);
    }
}
