/*
 * Stores, serves, checks and deletes files on local disk beneath a home directory named by an
 * application property. Every endpoint turns its group and key into a file through getFilePath,
 * which rejects any path that resolves outside that home. Download, exists and delete first split
 * the key at its last '@' with getProcessKey. Only download uses the suffix, handing it to
 * ImageResizer, while upload stores the key unchanged.
 */
package com.brasanor.huieryun.oss.rest;

import com.brasanor.app.AppEnv;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.rest.RestResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/v1/simplestorage/files")
public class SimpleFileStorageController {
    private static final Logger logger = LoggerFactory.getLogger(SimpleFileStorageController.class);

    @Autowired
    private AppEnv appEnv;

    /**
     * Spring passes AppEnv in here, and getFilePath reads the home property from it on every call
     * instead of caching it.
     */
    public SimpleFileStorageController(AppEnv appEnv) {
        this.appEnv = appEnv;
    }

    /**
     * Throws IllegalArgumentException when the home directory is missing or the joined path
     * escapes it, so callers never receive a file outside the home.
     */
    private File getFilePath(String group, String key) {
        String fileHomeDir = appEnv.getProperty("huieryun.objectstorage.simpleobjectstorage.filehome");
        File fileDir = new File(fileHomeDir);
        if (!fileDir.exists()) {
            throw new IllegalArgumentException("Dir does not exist: " + fileDir);
        }
        // A key that contains slashes produces nested subdirectories beneath the group directory.
        File file = Paths.get(fileHomeDir, group, key).toFile();
        // 不允许通过 group/key 访问存储目录之外的文件
        Path homePath = fileDir.toPath().toAbsolutePath().normalize();
        // Normalizing removes ".." first, so with home /data, group "a" and key "../../etc/x" the
        // path becomes /etc/x and is rejected. Path.startsWith compares whole elements, so /data2
        // does not count as inside /data.
        if (!file.toPath().toAbsolutePath().normalize().startsWith(homePath)) {
            throw new IllegalArgumentException("Invalid file path: " + group + "/" + key);
        }
        return file;
    }

    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    @ResponseBody
    public RestResponse<String> upload(@RequestParam(required = true, value = "group") String group,
                                       @RequestParam(required = true, value = "key") String key,
                                       @RequestParam(value = "file") MultipartFile uploadFile) {

        // The key is not split at '@' here, so any '@' stays part of the stored file name.
        File file = getFilePath(group, key);
        File fileParent = file.getParentFile();
        // This creates every missing directory between the home and the file, which nested keys
        // need before the copy.
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        try {
            // REPLACE_EXISTING makes a second upload to the same group and key overwrite the
            // first.
            Files.copy(uploadFile.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new BusinessRuntimeException(e.getMessage(), e);
        }

        return RestResponse.SUCCEED;
    }

    @RequestMapping(value = "/download", method = RequestMethod.GET)
    public void download(HttpServletRequest request, HttpServletResponse response,
                         @RequestParam(required = true, value = "group") String group,
                         @RequestParam(required = true, value = "key") String key) {
        // For example, "img/a.png@w100" reads the stored file "img/a.png" and hands "w100" to
        // ImageResizer.
        String[] processKeys=getProcessKey(key);

        File file = getFilePath(group, processKeys[0]);
        Path path = Paths.get(file.getPath());
        // The check runs before any header is written, so a missing file gets a bare 404.
        if (Files.exists(path)) {
            response.setContentType("application/octet-stream");
            // This is the last path element of the stored key, without the '@' suffix.
            String fileName = file.getName();
            response.addHeader("Content-Disposition", "attachment; filename=" + fileName);

            try {
                // A trailing '@' yields an empty string, not null, so that key still goes to the
                // resizer.
                if(processKeys[1]!=null){
                    ImageResizer.resize(path.toFile(),processKeys[1],response.getOutputStream());
                }else{
                    //文件复制到response.output
                    Files.copy(path, response.getOutputStream());
                }
                //reponse.output 刷新
                response.getOutputStream().flush();
            } catch (IOException e) {
                logger.error("File serve error", e);
                throw new BusinessRuntimeException(e.getMessage(), e);
            }

        } else {
            logger.warn("No file found for {}", file.toString());
            response.setStatus(404);
        }
    }

    // 按最后一个 @ 拆分 key：[0] 为存储的 key，[1] 为可选的图片处理参数（无则为 null）
    private String[] getProcessKey(String key){
        String[] ary=new String[2];
        // Using the last '@' keeps earlier ones in the key, so "a@b@c" splits into "a@b" and "c".
        int index=key.lastIndexOf("@");
        if(index>=0){
            ary[0]=key.substring(0,index);
            ary[1]=key.substring(index+1);
        }else{
            // ary[1] stays null, and download treats that as a plain file copy.
            ary[0]=key;
        }
        return ary;
    }

    @RequestMapping(value = "/exists", method = RequestMethod.GET)
    public void exists(HttpServletRequest request, HttpServletResponse response,
                       @RequestParam(required = true, value = "group") String group,
                       @RequestParam(required = true, value = "key") String key) {
        String[] processKeys=getProcessKey(key);

        File file = getFilePath(group, processKeys[0]);

        try {
            // The body is the text "true" or "false", followed by a line separator.
            response.getWriter().println(file.exists());
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessRuntimeException(e.getMessage(), e);
        }
        if (!file.exists()) {
            response.setStatus(404);
        }
    }

    @RequestMapping(value = "/delete", method = RequestMethod.DELETE)
    public void delete(HttpServletRequest request, HttpServletResponse response,
                       @RequestParam(required = true, value = "group") String group,
                       @RequestParam(required = true, value = "key") String key) {
        String[] processKeys=getProcessKey(key);

        // Any suffix after '@' is ignored here, so only the stored file itself is deleted.
        File file = getFilePath(group, processKeys[0]);
        if (file.exists()) {
            file.delete();
        } else {
            // An existing file leaves the default status, and a missing file gets 404 with an
            // empty body.
            response.setStatus(404);
        }
    }
}
