/*
 * Exercises ObjectStorageFactory without a server. A LocalFileStorage built from an endpoint
 * directory is used for put, exists and delete, with the results checked on disk, and the type
 * lookup is checked for case, blank, unknown and absent providers.
 */
package com.brasanor.huieryun.oss.api;

import com.brasanor.huieryun.oss.provider.LocalFileStorage;
import com.brasanor.huieryun.oss.vo.OssRegistryVo;
import com.brasanor.lang.BusinessRuntimeException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObjectStorageFactoryTest {

    /**
     * Only ossType and endpoint are set, and the local provider uses the endpoint as its root
     * directory.
     */
    static OssRegistryVo registryVo(String ossType, String endpoint) {
        OssRegistryVo vo = new OssRegistryVo();
        vo.setOssType(ossType);
        vo.setEndpoint(endpoint);
        return vo;
    }

    @Test
    void localFileStorageKeepsFilesUnderTheEndpointDirectory(@TempDir Path home) throws Exception {
        IObjectStorageService service = ObjectStorageFactory.createObjectStorage(registryVo("LocalFileStorage", home.toString()));
        service.put("docs", "a.txt", new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)));
        // A key containing a slash creates nested directories: group docs with key sub/b.txt ends
        // up at home/docs/sub/b.txt.
        service.put("docs", "sub/b.txt", "second".getBytes(StandardCharsets.UTF_8));

        assertEquals("first", new String(Files.readAllBytes(home.resolve("docs/a.txt")), StandardCharsets.UTF_8));
        assertEquals("second", new String(Files.readAllBytes(home.resolve("docs/sub/b.txt")), StandardCharsets.UTF_8));
        assertTrue(service.exists("docs", "sub/b.txt"));
        service.delete("docs", "a.txt");
        service.delete("docs", "sub/b.txt");
        assertFalse(service.exists("docs", "a.txt"));
        // Delete removes the file from disk, not just from what exists reports.
        assertFalse(Files.exists(home.resolve("docs/sub/b.txt")));
        // Local storage offers no upload policy, so createPolicy throws.
        assertThrows(UnsupportedOperationException.class, () -> service.createPolicy("image/"));
    }

    @Test
    void typeIsMatchedWithoutCaseAndMustBeKnown(@TempDir Path home) {
        // localFileStorage, with a lower-case l, still yields LocalFileStorage.
        assertEquals(LocalFileStorage.class, ObjectStorageFactory.createObjectStorage(registryVo("localFileStorage", home.toString())).getClass());
        // A blank type is rejected the same way as an unknown one. The endpoint plays no part in
        // these cases.
        assertThrows(IllegalArgumentException.class, () -> ObjectStorageFactory.createObjectStorage(registryVo(" ", null)));
        assertThrows(IllegalArgumentException.class, () -> ObjectStorageFactory.createObjectStorage(registryVo("Dropbox", null)));
        // 提供类不在classpath上
        assertThrows(BusinessRuntimeException.class, () -> ObjectStorageFactory.createObjectStorage(registryVo("MinIO", null)));
    }
}
