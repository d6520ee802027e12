/*
 * Reads every classpath copy of one bundle-description JSON file and merges them into one result
 * object per groupId/artifactId/version key. read walks each file it finds and may filter the api,
 * dto and domain-event files against the shared static bundleLoadedSet. It then parses the JSON,
 * shortens the artifactId with removeAfterFix, gets or creates the result through
 * getBundleInstance, and passes the JSON to the subclass's jsonConvert. Subclasses supply generate
 * for new result objects and process as the entry point. LiquibaseBaseReader fills
 * bundleLoadedSet, so that filter only has entries once it has run.
 */
package com.brasanor.huieryun.liquibase.reader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.liquibase.common.BundleDescConstants;
import com.brasanor.huieryun.liquibase.dto.BundleBaseDto;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.UrlResource;
import org.springframework.util.CollectionUtils;

public abstract class AbstractBundleReader<BUNDLE_DATA extends BundleBaseDto> {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractBundleReader.class);

    /**
     * Static, so one set is shared by every reader subclass and instance; it holds shortened
     * artifactIds of loaded bundles, and while it is empty read's filter lets every file through.
     */
    protected static final Set<String> bundleLoadedSet = new HashSet<>();

    /**
     * 存储生成的数据结果
     */
    protected Map<String, BUNDLE_DATA> artifactMap = new HashMap<>();

    /**
     * 从url中获取当前的基本路径
     */
    private static String parseBasePathFromUrl(URL resourceUrl, String fileName) {
        String path = resourceUrl.getPath().replaceFirst("/", "");
        logger.info("截取之前的功能包path：{}", path);
        // Class-directory case: C:/ws/order-api/target/classes/META-INF/bundle-api.json is cut
        // before /target/classes/ and then after its last slash, giving order-api.
        if (path.endsWith("/target/classes/" + fileName)) {
            path = path.substring(0, path.lastIndexOf("/target/classes/" + fileName));
            path = path.substring(path.lastIndexOf("/") + 1);
        } else {
            // Jar case: file:repo/order-api-1.0.jar!/META-INF/bundle-api.json gives
            // order-api-1.0.jar. If neither marker is in the path, lastIndexOf returns -1 and
            // substring throws, which read's outer catch turns into the end of the whole scan.
            path = path.substring(0, path.lastIndexOf("!/" + fileName));
            path = path.substring(path.lastIndexOf("/") + 1);
        }
        logger.info("截取之后的功能包module标识：{}", path);
        return path;
    }

    public static <T>void append(String key, JSONObject json, List<T> apis, Class<T> clz) {
        JSONArray jsonArray = json.getJSONArray(key);
        if (jsonArray == null) {
            return;
        }
        // Elements that are null or not JSON objects are dropped; each remaining object is bound
        // to clz by fastjson and appended to apis.
        apis.addAll(jsonArray.stream().filter(e -> e != null && e instanceof JSONObject).map(tmp -> {
            JSONObject tmpJsonObject = (JSONObject) tmp;
            return convert(tmpJsonObject, clz);
        }).collect(Collectors.toList()));
    }

    public static <T> T convert(JSONObject json, Class<T> clz) {
        return json.toJavaObject(clz);
    }

    /**
     * 尝试将多余的后缀去除
     */
    public static String removeAfterFix(String artifactId) {
        if(artifactId == null) {
            return "";
        }
        // Suffixes are tested in order and each is removed at most once, so several can go:
        // orderconfeo loses eo and then conf, giving order, and order-api gives order-. Only the
        // raw ending is checked, so video becomes vid.
        if (artifactId.endsWith("eo")) {
            artifactId = artifactId.substring(0, artifactId.length() - "eo".length());
        }
        if (artifactId.endsWith("api")
                || artifactId.endsWith("biz")
                || artifactId.endsWith("dao")
                || artifactId.endsWith("ext")
                || artifactId.endsWith("web")) {
            // All five of these suffixes are three characters long, so the length of api fits
            // each.
            artifactId = artifactId.substring(0, artifactId.length() - "api".length());
        }
        if (artifactId.endsWith("conf")) {
            artifactId = artifactId.substring(0, artifactId.length() - "conf".length());
        }
        if (artifactId.endsWith("service")) {
            artifactId = artifactId.substring(0, artifactId.length() - "service".length());
        }
        return artifactId;
    }

    public BUNDLE_DATA getBundleInstance(Map<String, BUNDLE_DATA> artifactMap,
                                         String groupId,
                                         String artifactId,
                                         String version) {
        // Files with equal coordinates map to the same key, so later files for one bundle get the
        // object made for the first and jsonConvert adds to it.
        String key = BundleDescConstants.getBundleKey(groupId, artifactId, version);
        BUNDLE_DATA bundleDescRespDto = null;
        synchronized (getClass()) {
            bundleDescRespDto = artifactMap.get(key);
        }
        if (bundleDescRespDto == null) {
            bundleDescRespDto = generate();
            bundleDescRespDto.setArtifactId(artifactId);
            bundleDescRespDto.setGroupId(groupId);
            bundleDescRespDto.setVersion(version);
            artifactMap.put(key, bundleDescRespDto);
        }
        return bundleDescRespDto;
    }

    protected void read(Map<String, BUNDLE_DATA> artifactMap, String fileName, Boolean weakDependLoadedFlag) {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> jsonFiles = classLoader.getResources(fileName);
            logger.info("当前执行功能包描述文件是:{}", fileName);
            while (jsonFiles.hasMoreElements()) {
                URL url = jsonFiles.nextElement();
                logger.info("文件的路径:{}", url.getPath());
                UrlResource resource = new UrlResource(url);

                StringBuilder json = new StringBuilder();
                // 是否是弱依赖上报的文件标识
                boolean fileSkippedFlag = false;
                // 模块内容中的标识
                String modulePostfix = null;
                // 文件规范
                if ("META-INF/bundle-api.json".equals(fileName)
                        || "META-INF/bundle-dto.json".equals(fileName)) {
                    fileSkippedFlag = true;
                    modulePostfix = "api";
                } else if ("META-INF/bundle-dto-domain-event.json".equals(fileName)) {
                    fileSkippedFlag = true;
                    modulePostfix = "event";
                }
                // 如果是弱依赖环境，跳过对上层依赖文件扫描
                if(!weakDependLoadedFlag && fileSkippedFlag) {
                    String path = parseBasePathFromUrl(url, fileName);

                    // 同module包名的后缀去除
                    if (path.endsWith(modulePostfix)) {
                        path = path.substring(0, path.lastIndexOf(modulePostfix));
                    }
                    // 针对jar包module名称的去除后缀方法
                    if (path.endsWith(".jar") && path.contains(modulePostfix)) {
                        path = path.substring(0, path.lastIndexOf(modulePostfix));
                    }

                    boolean flag = false;
                    if(!CollectionUtils.isEmpty(bundleLoadedSet)) {

                        for(String bundle: bundleLoadedSet) {
                            if(bundle.startsWith(path)) {
                                flag = true;
                                logger.info("强依赖API层文件将要上报：{}", url.getPath());
                                break;
                            }
                        }
                    } else {
                        flag = true;
                    }

                    if(!flag) {
                        logger.info("弱依赖API层文件不上报：{}", url.getPath());
                        continue;
                    }
                }

                IOUtils.readLines(resource.getInputStream(), StandardCharsets.UTF_8)
                        .forEach(json::append);
                logger.debug("文件内容：{}", json);
                // A parse or conversion error, including any Throwable from jsonConvert, is logged
                // for this file alone and the loop goes on to the next URL.
                try {
                    JSONObject jsonObject = JSONObject.parseObject(json.toString());
                    String groupId = jsonObject.getString("groupId");
                    String artifactId = removeAfterFix(jsonObject.getString("artifactId"));
                    String version = jsonObject.getString("version");
                    BUNDLE_DATA bundleBaseDto = getBundleInstance(artifactMap, groupId, artifactId, version);
                    jsonConvert(bundleBaseDto, jsonObject);
                } catch (Throwable e) {
                    logger.info("{}文件内容解析成json异常：", fileName, e);
                }
            }
        } catch (Exception e) {
            logger.warn("读取文件异常：", e);
        }
    }

    public abstract BUNDLE_DATA generate();

    public abstract void jsonConvert(BUNDLE_DATA data, JSONObject json);

    public abstract Map<String, BUNDLE_DATA> process(Boolean weakDependLoadedFlag);
}
