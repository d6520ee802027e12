/*
 * Keeps objects as plain files under the directory named by the registry's endpoint, mapping group
 * and key to the relative path group/key. init only records the registry. The put overloads,
 * delete and exists all resolve their target through getFilePath, which checks on every call that
 * the endpoint is set and that the directory exists. Policy and STS creation throw
 * UnsupportedOperationException.
 */
package com.brasanor.huieryun.oss.provider;

import com.brasanor.huieryun.oss.api.AbstractObjectStorageService;
import com.brasanor.huieryun.oss.provider.domain.TempSignCreateParam;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class LocalFileStorage extends AbstractObjectStorageService {

    @Override
    public void init(OssRegistryVo ossRegistryVo, ThreadPoolTaskExecutor threadPool) {
        this.ossRegistryVo = ossRegistryVo;
    }

    @Override
    public Map<String, String> createPolicy(OssRegistryVo registryVo, String fileType) {
        throw new UnsupportedOperationException("暂不支持该方法！");
    }

    private String combineKey(String group, String key) {
        // Group "avatars" and key "u1.png" give "avatars/u1.png", which is resolved relative to
        // the endpoint directory.
        return group + "/" + key;
    }

    /**
     * The check runs on each file operation rather than once in init, so a missing endpoint or
     * directory surfaces as IllegalArgumentException at the first put, delete or exists.
     */
    private File getFilePath(String fileName) {
        if (ossRegistryVo.getEndpoint() == null) {
            throw new IllegalArgumentException("No endpoint");
        }
        final File fileDir = new File(ossRegistryVo.getEndpoint());
        if (!fileDir.exists()) {
            throw new IllegalArgumentException("Dir does not exist: " + fileDir);
        }

        return new File(fileDir, fileName);

    }

    @Override
    public String put(String group, String key, byte[] bytes) {
        final InputStream inputstream = new ByteArrayInputStream(bytes);
        return this.put(group, key, inputstream);
    }

    @Override
    public String put(String group, String key, InputStream inputstream) {
        final File file = this.getFilePath(combineKey(group, key));
        File fileParent = file.getParentFile();
        // Missing intermediate directories are created, so nested keys such as "a/b/c.txt" under a
        // new group can be written.
        if (!fileParent.exists()) fileParent.mkdirs();

        try {
            // REPLACE_EXISTING makes a put to an existing key overwrite the file instead of
            // failing. I/O errors are rethrown as BusinessRuntimeException with the original
            // cause.
            Files.copy(inputstream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new BusinessRuntimeException(e.getMessage(), e);
        }

        return null;
    }

    @Override
    public void delete(String group, String key) {
        final File file = this.getFilePath(combineKey(group, key));
        // Deleting a key that has no file does nothing.
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public boolean exists(String group, String key) {
        final File file = this.getFilePath(combineKey(group, key));
        return file.exists();
    }

    @Override
    public OutputStream get(String filename) {
        return null;
    }

    @Override
    public String put(String group, String key, String fileUrl) {
        return null;
    }

    @Override
    public Map<String, String> createGetFileSignerHeader(String fileURI) {
        return null;
    }

    @Override
    public String getFileUrlWithQureyParamter(String fileURI, int expiresIn) {
        return null;
    }

    @Override
    public OutputStream get(String key, String bucketName) {
        return this.get(key);
    }

    @Override
    public Map<String, String> createSts(OssRegistryVo registryVo, TempSignCreateParam tempSignCreateParam) {
        throw new UnsupportedOperationException("暂不支持该方法！");
    }
}
