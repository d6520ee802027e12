/*
 * Helps with file-system work: creating missing directories, extracting selected entries of a zip
 * or jar archive, and visiting every file in a tree. unzip applies a directory filter to each
 * entry and then a file filter to file entries. It keeps every output inside the destination
 * folder by comparing canonical paths through isUnderDirectory. Errors in unzip are logged rather
 * than thrown, so callers get no signal of a partial extraction.
 */
package com.brasanor.huieryun.xmeta.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    private final static Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    /**
     * This recurses to the nearest existing ancestor first, so the directories are created
     * top-down. For example, with only /a existing, /a/b/c creates /a/b and then /a/b/c. The given
     * file is itself created as a directory, not only its parent.
     */
    public static void mkdirParentDirectory(File file){
        if(file == null || file.exists()){
            return;
        }

        mkdirParentDirectory(file.getParentFile());
        LOGGER.debug("创建目录:{}",file.getAbsolutePath());
        file.mkdir();
    }


    /**
     * @param directoryFunction 筛选目录条件
     * @param fileFunction 筛选文件条件
     */
    public static void unzip(File jarFile, String destDirPath, Function<ZipEntry, Boolean> directoryFunction, Function<ZipEntry, Boolean> fileFunction) {
        try (ZipFile zipFile = new ZipFile(jarFile)) {
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                LOGGER.debug("jar包元素：{}",entry.getName());
                // directoryFunction is applied to every entry, files included, and a false result
                // skips the entry. fileFunction is then consulted only for non-directory entries.
                if(!directoryFunction.apply(entry)){

                    continue;
                }
                LOGGER.debug("解压jar包元素：{}",entry.getName());
                if (entry.isDirectory()) {
                    String dirPath = destDirPath + "/" + entry.getName();
                    File dir = new File(dirPath);
                    // 跳过解压到目标目录之外的元素
                    if (!isUnderDirectory(dir, destDirPath)) {
                        // The check normalizes names containing "..". For example, destDirPath
                        // "/out" and entry "../x/" resolve to "/x", which is outside and skipped.
                        continue;
                    }
                    dir.mkdirs();
                } else {
                    if(!fileFunction.apply(entry)){
                        continue;
                    }

                    File targetFile = new File(destDirPath + "/" + entry.getName());
                    // 跳过解压到目标目录之外的元素
                    if (!isUnderDirectory(targetFile, destDirPath)) {
                        continue;
                    }
                    // 保证这个文件的父文件夹必须要存在
                    if (!targetFile.getParentFile().exists()) {
                        // Archives may list a file before, or without, its directory entry, so
                        // missing parents are created here.
                        targetFile.getParentFile().mkdirs();
                    }
                    targetFile.createNewFile();

                    // The entry is copied in 1 KB chunks until read returns -1. A failure here is
                    // logged, and the loop moves on to the next entry.
                    try (InputStream is = zipFile.getInputStream(entry);
                        FileOutputStream fos = new FileOutputStream(targetFile);
                    ) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        LOGGER.error("读取jar包文件异常：",e);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from isUnderDirectory also lands here and ends the whole extraction,
            // not just the current entry.
            LOGGER.error("打开jar包文件异常：",e);
        }
    }

    private static boolean isUnderDirectory(File file, String dirPath) throws IOException {
        // The appended separator prevents a sibling such as "/out2" from matching the base "/out".
        // It also means the destination folder itself never counts as under itself.
        String basePath = new File(dirPath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }


    /**
     * Visits files depth first and passes only non-directory files to the consumer. A null array,
     * as listFiles returns for an unreadable folder, is skipped quietly.
     */
    public static void recursionFile(Consumer<File> consumer, File[] files){
        if(files==null){
            return;
        }

        for (File file : files) {
            if(file.isDirectory()){
                recursionFile(consumer, file.listFiles());
            }else {
                consumer.accept(file);
            }
        }
    }

}
