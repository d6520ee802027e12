/*
 * Loads the bundle definition file of the parent project's service module into a Properties object
 * once, keeps it in a static field, and lets replacePlaceHolder resolve ${key} strings against it.
 * getProperties must run before replacePlaceHolder; until then placeholders pass through
 * unchanged.
 */
package com.brasanor.huieryun.bundle.util;

import com.brasanor.huieryun.bundle.constant.BundleConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

/**
 * 属性处理
 */
public class PropertyUtil {
    /**
     * Shared by the whole JVM: set on the first getProperties call, even when no service module
     * exists or the file fails to load, and never reset, so later calls return it whatever project
     * is passed.
     */
    private static Properties properties = null;

    public static Properties getProperties(MavenProject mavenProject, Log log) {
        if (null != properties) {
            return properties;
        }

        // Modules come from the parent project; the first one in declared order whose name ends
        // with "service", for example "order-service", is taken.
        List<String> modules = mavenProject.getParent().getModules();
        log.info("当前工程maven module列表：" + StringUtils.join(modules,","));
        //通过modules列表，查找对应是否有service module
        Optional<String> serviceModule = modules.stream().filter(module -> module.endsWith("service")).findFirst();

        if (!serviceModule.isPresent()) {
            //没有service模块
            properties = new Properties();
            log.warn("当前项目没有定义service模块，无法加载bundle-definition.yml文件");
            return properties;
        }

        String serviceModuleName = serviceModule.get();

        File basedir = mavenProject.getParent().getBasedir();

        String attributeFilename = basedir.getAbsolutePath() + File.separator + serviceModuleName + File.separator + BundleConstants.BUNDLE_DEFINITION_LOCATION;

        FileInputStream inputStream = null;
        // Created before loading so a failed read still leaves an empty cached object instead of
        // null.
        properties = new Properties();
        try {
            log.info("开始加载配置文件"+attributeFilename);
            inputStream = new FileInputStream(attributeFilename);
            // Parsed in java.util.Properties format, that is key=value or key: value lines.
            properties.load(inputStream);
            //输出一下当前有哪些key
            Enumeration enumeration = properties.propertyNames();
            while (enumeration.hasMoreElements()) {
                log.info("配置属性key：" + enumeration.nextElement().toString());
            }
        } catch (IOException e) {
            log.warn("加载文件失败：" + BundleConstants.BUNDLE_DEFINITION_LOCATION + ". " + e.getMessage());
            log.debug("加载文件失败：" + BundleConstants.BUNDLE_DEFINITION_LOCATION, e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.warn("关闭文件失败" + attributeFilename);
                }
            }
        }

        return properties;
    }

    public static String replacePlaceHolder(String src) {
        if (null == properties) {
            return src;
        }
        String target = src;
        // Only a whole-string placeholder is replaced: "${db.url}" looks up key "db.url", while
        // "jdbc:${db.url}" is returned as is, and a missing key also returns src.
        if (src.startsWith("${") && src.endsWith("}")) {
            String tmp = src.replaceFirst("\\$\\{","");
            target = properties.getProperty(tmp.substring(0,tmp.lastIndexOf("}")),src);
        }

        return target;
    }
}
