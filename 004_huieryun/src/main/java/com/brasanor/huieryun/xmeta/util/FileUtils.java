/*
 * Filesystem helpers for creating parent directories, closing resources while only printing close
 * errors, deleting a directory when it is empty, and collecting files whose names end with a
 * suffix. The public scan creates the result list and hands it to the private overload, which
 * walks subdirectories depth-first and adds each match as a DIR-typed location.
 */
package com.brasanor.huieryun.xmeta.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static boolean createParentDirs(String filePath) {
        File parentFile = new File(filePath).getParentFile();
        if (!parentFile.exists()) {
            // Returns false only when the parent does not exist and mkdirs cannot create it. A
            // parent that already exists counts as success.
            return parentFile.mkdirs();
        }
        return true;
    }

    public static void closeQuitely(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<FileLocation> scanFilesBySuffix(String strBaseDir, String strModule, String suffix) {
        List<FileLocation> fileLocations = new ArrayList<>();
        scanFilesBySuffix(strBaseDir, strModule, suffix, fileLocations);
        return fileLocations;
    }

    private static void scanFilesBySuffix(String strBaseDir, String strModule, String suffix, List<FileLocation> fileLocations) {
        File baseDir = new File(strBaseDir);
        // A missing path or a plain file as the base gives an empty result without any error.
        if (!baseDir.isDirectory()) {
            return;
        }
        File[] files = baseDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                scanFilesBySuffix(file.getPath(), strModule, suffix, fileLocations);
            } else {
                if (file.getName().endsWith(suffix)) {
                    FileLocation fileLocation = new FileLocation(FileLocationType.DIR);
                    // Each recursion passes the subdirectory as the new base, so the container is
                    // the file's own directory. For base "/m" and file "/m/a/x.yml" the container
                    // path is "/m/a" and the file path is "x.yml".
                    fileLocation.setContainerPath(strBaseDir);
                    fileLocation.setContainerName(strModule);
                    // The +1 skips the separator after the base path, which leaves a relative
                    // path.
                    String filePath = file.getAbsolutePath().substring(baseDir.getAbsolutePath().length() + 1);
                    fileLocation.setFilePath(filePath);
                    fileLocations.add(fileLocation);
                }
            }
        }
    }

    /**
     * listFiles gives null for a non-directory, so a plain file reaches delete as well. A
     * directory that has children is kept, and the method still returns true.
     */
    public static boolean deleteEmptyDir(File file) {
        File[] children = file.listFiles();
        if (children == null || children.length == 0) {
            return file.delete();
        } else {
            return true;
        }
    }
}
