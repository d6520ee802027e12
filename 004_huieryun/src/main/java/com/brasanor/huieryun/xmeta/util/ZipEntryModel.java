/*
 * Lombok data holder for one zip entry: its name, the path of its zip file and its text content.
 */
package com.brasanor.huieryun.xmeta.util;

import lombok.Data;

/**
 * zip包内一个条目的内容
 */
@Data
public class ZipEntryModel {

    private String entryName;
    private String zipFilePath;
    private String content;
}
