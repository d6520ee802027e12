/*
 * File helpers: one creates a chain of missing directories, the other extracts a zip or jar into a
 * target directory. Two caller-supplied predicates choose the entries: the first filters every
 * entry, and the second filters file entries only. Errors are logged, not thrown.
 */
package com.brasanor.huieryun.maven.plugins.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    private final static Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    /**
     * Recursion creates the topmost missing ancestor first and then each child, ending with `file`
     * itself as a directory; null or an existing path ends the recursion, and `mkdir` results are
     * ignored.
     */
    public static void mkdirParentDirectory(File file) {
        if (file == null || file.exists()) {
            return;
        }

        //递归创建父目录
        mkdirParentDirectory(file.getParentFile());
        LOGGER.debug("创建目录:{}", file.getAbsolutePath());
        //自己创建
        file.mkdir();
    }

    /**
     * `directoryFunction` is applied to file entries as well as directory entries, so a false
     * result skips any entry.
     */
    public static void unzip(File jarFile, String destDirPath, Function<ZipEntry, Boolean> directoryFunction, Function<ZipEntry, Boolean> fileFunction) {

        try (ZipFile zipFile = new ZipFile(jarFile)) {
            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                LOGGER.debug("jar包元素：{}", entry.getName());
                if (!directoryFunction.apply(entry)) {
                    continue;
                }
                // If the canonical-path check below throws, the error reaches the outer catch and
                // stops the whole extraction, unlike copy errors for a single entry.
                LOGGER.debug("解压jar包元素：{}", entry.getName());
                // 跳过解压后会落在目标目录之外的元素
                if (!isInsideDirectory(destDirPath, new File(destDirPath + "/" + entry.getName()))) {
                    LOGGER.warn("skip entry outside destination: {}", entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    String dirPath = destDirPath + "/" + entry.getName();
                    File dir = new File(dirPath);
                    // `mkdirs` creates any missing parents along with the entry's own directory.
                    dir.mkdirs();
                } else {
                    if (!fileFunction.apply(entry)) {
                        continue;
                    }
                    File targetFile = new File(destDirPath + "/" + entry.getName());
                    // A file entry may come before its directory entry or have none, so its
                    // parents are created here.
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    // An existing file is reused; the output stream below truncates it before
                    // writing.
                    targetFile.createNewFile();
                    // 将压缩文件内容写入到这个文件中
                    try (InputStream is = zipFile.getInputStream(entry);
                         FileOutputStream fos = new FileOutputStream(targetFile)) {
                        int len;
                        byte[] buf = new byte[1024];
                        // Only `len` bytes are written per read, so a short last chunk leaves no
                        // stale buffer bytes.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }

                    } catch (IOException ioException) {
                        LOGGER.error("读取jar包文件异常：", ioException);
                    }

                }
            }
        } catch (IOException e) {
            LOGGER.error("打开jar包文件异常：", e);
        }

    }

    private static boolean isInsideDirectory(String destDirPath, File target) throws IOException {
        // The trailing separator stops prefix matches: with base `/out/`, the target `/out2/a` is
        // rejected.
        String base = new File(destDirPath).getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }
}
