/*
 * Looks up a center name in YAML files under Maven resource entries. getCenterName walks each
 * resource's directory (top level only), or the resource itself if it is a file, and calls
 * proccessYmlFile until it gets a non-blank result. proccessYmlFile reads every YAML document in a
 * file, finds a top-level key containing "brasanor.cube.swagger" whose value is a map with a
 * title, and returns that title with each "API" removed.
 */
package com.brasanor.huieryun.bundle.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Resource;
import org.yaml.snakeyaml.Yaml;

/**
 * 描述：解析yml,获取centerName：从yml中dtyunxi.cube.swagger的title的值，去掉API 配置value
 *
 * 配置格式：
 * <pre>
 * brasanor.cube.swagger:
 *   title: xxxAPI
 * </pre>
 */
public final class CenterNameUtil {

    public static String getCenterName(List<Resource> resources) {
        String centerName = null;
        for(Resource r : resources){
            File f = new File(r.getDirectory());
            if(f.exists() && f.isDirectory()){
                File[] files =  f.listFiles();
                if (files !=null && files.length > 0) {
                    // Subdirectories are not descended into; opening one as a stream fails, and
                    // proccessYmlFile returns null for it.
                    for(File childFile:files){
                        centerName = proccessYmlFile(childFile);
                        if(StringUtils.isNotBlank(centerName)){
                            break;
                        }
                    }
                }
            }
            else if(f.exists() && !f.isDirectory()){
                centerName = proccessYmlFile(f);
            }
            if(StringUtils.isNotBlank(centerName)){
                break;
            }
        }
        return centerName;
    }

    public static String proccessYmlFile(File file){
        String centerName = null;
        try {
            InputStream in = new FileInputStream(file);
            Yaml yaml = new Yaml();
            for (Object document : yaml.loadAll(in)) {
                Map<String,Object> parsed = new HashMap<>();
                try{
                    // Round-trips the document through JSON to get a map. If that throws, parsed
                    // stays the empty map and the document contributes nothing.
                    parsed = JSONObject.parseObject(JSON.toJSONString(document));
                }catch (RuntimeException e){
                }
                // 空文档解析结果为null
                if (parsed == null) {
                    continue;
                }
                for(String k:parsed.keySet()){
                    // Only a flat dotted key, as in the class comment, matches; a nested brasanor:
                    // cube: swagger: layout gives a top-level key "brasanor" and is not found. The
                    // value is re-parsed from its JSON text to read title.
                    if(k.contains("brasanor.cube.swagger") && parsed.get(k) instanceof Map &&
                        JSONObject.parseObject(parsed.get(k).toString()).get("title")!=null){
                        centerName = JSONObject.parseObject(parsed.get(k).toString()).get("title").toString();
                        break;
                    }
                }
                if(StringUtils.isNotBlank(centerName)){
                    // replaceAll removes every "API", e.g. "OrderAPI" becomes "Order".
                    centerName = centerName.replaceAll("API","");
                    return centerName;
                }
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is only printed, and the method returns null.
            e.printStackTrace();
        }

        return centerName;
    }


}
