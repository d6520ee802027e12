/*
 * Reads zip and jar archives in several ways: loads one entry as UTF-8 text or as a YAML object,
 * builds an in-memory tree of entries, and lists the entries whose names end with a suffix, either
 * with their content or as JAR-typed locations. Each method that takes a path opens its own
 * ZipFile and closes it in finally. The text readers form a chain: the path overload looks up the
 * entry and passes it to the ZipFile overload, which wraps it in a UTF-8 reader for
 * readFileAsString's character loop.
 */
package com.brasanor.huieryun.xmeta.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

public class ZipFileReader {

    /**
     * The caller's model maps entryName to the name actually opened in the archive. The stream is
     * parsed directly, with no intermediate string.
     */
    public static <T> T readYamlEntry(String filePath, ZipFileModel fileModel, String entryName, Class<T> clazz) throws IOException {
        T obj = null;

        ZipFile zipFile = new ZipFile(filePath);
        InputStream is = null;
        try {
            ZipFileModel entryModel = fileModel.getEntry(entryName);
            ZipEntry zipEntry = zipFile.getEntry(entryModel.getName());
            is = zipFile.getInputStream(zipEntry);

            Yaml yaml = null;
            if (clazz != null) {
                Constructor constructor = new Constructor(clazz);
                yaml = new Yaml(constructor);
            } else {
                yaml = new Yaml();
            }
            obj = yaml.load(is);
        } finally {
            // The entry stream is closed before the archive that owns it.
            FileUtils.closeQuitely(is);
            FileUtils.closeQuitely(zipFile);
        }
        return obj;
    }

    public static String readEntryAsString(String filePath, String entryName) throws IOException {
        String content = null;
        ZipFile zipFile = new ZipFile(filePath);
        try {
            // ZipFile.getEntry returns null for a name that is not in the archive.
            ZipEntry zipEntry = zipFile.getEntry(entryName);
            content = readEntryAsString(zipFile, zipEntry);
        } finally {
            FileUtils.closeQuitely(zipFile);
        }
        return content;
    }

    public static String readEntryAsString(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        String content = null;
        InputStreamReader isr = null;
        try {
            // The decoding is fixed to UTF-8, whatever the platform's default charset is.
            isr = new InputStreamReader(zipFile.getInputStream(zipEntry), "UTF-8");
            content = readFileAsString(isr);
        } finally {
            FileUtils.closeQuitely(isr);
        }
        return content;
    }

    public static String readFileAsString(InputStreamReader isr) throws IOException {
        int len = 0;
        char[] buffer = new char[2048];
        StringBuilder sb = new StringBuilder();
        // read returns -1 at end of stream, which ends the loop. With a nonzero buffer it never
        // returns 0. For 5000 characters the loop appends chunks of at most 2048 characters until
        // all 5000 are gathered.
        while ((len = isr.read(buffer, 0, buffer.length)) > 0) {
            sb.append(buffer, 0, len);
        }
        return sb.toString();
    }

    /**
     * Builds a tree of the archive. The root is a directory model named zipFileName, and every
     * entry is attached under its parent directory model or under the root.
     */
    public static ZipFileModel readFile(String filePath, String zipFileName) throws IOException {
        ZipFileModel zipFileModel = new ZipFileModel(zipFileName);
        zipFileModel.setDirectory(true);

        ZipFile zipFile = new ZipFile(filePath);
        try {
            Map<String, ZipFileModel> mapZipFileModel = new HashMap<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                ZipFileModel entryZipFileModel = new ZipFileModel(entry.getName());
                entryZipFileModel.setDirectory(entry.isDirectory());
                // Keys are the full entry names. Directory names keep their trailing '/', which
                // matches the form getParentEntryName returns.
                mapZipFileModel.put(entryZipFileModel.getName(), entryZipFileModel);

                String parentEntryName = getParentEntryName(entry.getName());
                // A parent is found only if its directory entry came earlier in the enumeration.
                // If "a/b.txt" is listed before "a/", the file hangs off the root.
                ZipFileModel parentZipFileModel = mapZipFileModel.get(parentEntryName);
                if (parentZipFileModel == null) {
                    parentZipFileModel = zipFileModel;
                }
                parentZipFileModel.addFile(entryZipFileModel);
            }
            // The flat map lets callers look up any entry by its full name without walking the
            // tree.
            zipFileModel.setMapZipFileModel(mapZipFileModel);
        } finally {
            FileUtils.closeQuitely(zipFile);
        }
        return zipFileModel;
    }

    /**
     * Drops one trailing '/' and keeps everything up to and including the last remaining '/'. For
     * example, "a/b/c.yml" gives "a/b/", "a/b/" gives "a/", and "a.yml" or "a/" gives null.
     */
    private static String getParentEntryName(String entryName) {
        String parentEntryName = entryName;
        if (parentEntryName.endsWith("/")) {
            parentEntryName = parentEntryName.substring(0, parentEntryName.length() - 1);
        }
        int index = parentEntryName.lastIndexOf("/");
        // The test is index > 0, so a single leading slash, as in "/x", also counts as top level
        // and gives null.
        if (index > 0) {
            parentEntryName = parentEntryName.substring(0, index + 1);
        } else {
            parentEntryName = null;
        }
        return parentEntryName;
    }

    /**
     * Every match is read through the path overload, so the archive is opened again for each
     * matching entry on top of the handle used for listing.
     */
    public static List<ZipEntryModel> readEntriesBySuffix(String zipFilePath, String entrySuffix) throws IOException {
        List<ZipEntryModel> zipEntryModelList = new ArrayList<>();

        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                if (entryName.endsWith(entrySuffix)) {
                    ZipEntryModel zipEntryModel = new ZipEntryModel();
                    zipEntryModel.setEntryName(entryName);
                    zipEntryModel.setZipFilePath(zipFilePath);
                    zipEntryModel.setContent(readEntryAsString(zipFilePath, entryName));
                    zipEntryModelList.add(zipEntryModel);
                }
            }
        } finally {
            FileUtils.closeQuitely(zipFile);
        }
        return zipEntryModelList;
    }

    /**
     * Only records where each matching entry is; it reads no content. The container name is the
     * short name the caller passes in.
     */
    public static List<FileLocation> scanEntriesBySuffix(String zipFileShortName, String zipFilePath, String entrySuffix) throws IOException {
        List<FileLocation> fileLocations = new ArrayList<>();

        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                if (entryName.endsWith(entrySuffix)) {
                    FileLocation fileLocation = new FileLocation(FileLocationType.JAR);
                    fileLocation.setContainerPath(zipFilePath);
                    fileLocation.setContainerName(zipFileShortName);
                    fileLocation.setFilePath(entryName);
                    fileLocations.add(fileLocation);
                }
            }
        } finally {
            FileUtils.closeQuitely(zipFile);
        }
        return fileLocations;
    }
}
