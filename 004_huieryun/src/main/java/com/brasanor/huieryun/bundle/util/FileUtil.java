/*
 * Serializes an object to JSON with JacksonUtil and writes it as UTF-8 to
 * outputDirectory/filepath, creating parent directories as needed and logging on success.
 */
package com.brasanor.huieryun.bundle.util;

import com.brasanor.util.JacksonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileCopyUtils;

public class FileUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    public static void writeFile(Object obj,String outputDirectory,String filepath){
        File file = new File(outputDirectory + File.separator + filepath);
        File parentFile = file.getParentFile();
        // If the parent directory neither exists nor can be created, nothing is written, nothing
        // is logged and no exception is thrown.
        if (parentFile.exists() || parentFile.mkdirs()) {
            try {
                // FileCopyUtils.copy replaces any existing file; a null JSON result fails at
                // requireNonNull with a NullPointerException.
                FileCopyUtils.copy(Objects.requireNonNull(JacksonUtil.toJson(obj)).getBytes(StandardCharsets.UTF_8),
                        file);
            } catch (IOException e) {
                throw new UncheckedIOException("生成" + filepath + "文件失败", e);
            }
            log.info("生成" + filepath + "文件成功");
        }
    }

}
