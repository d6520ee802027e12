/*
 * Writes objects as block-style YAML and reads YAML into maps or typed objects, building a new
 * Yaml for each call because a Yaml instance is not thread-safe.
 */
package com.brasanor.util;

import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * 〈YAML工具，基于SnakeYAML〉<br>
 * 写出时不带类型标签，块格式。
 */
public class SnakeYamlUtil {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    public static String toYaml(Object value) {
        // Tag.MAP as root tag keeps the bean's class tag out, so a bean writes as a plain mapping.
        return yaml().dumpAs(value, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
    }

    public static <T> T readValue(String value, Class<T> clazz) {
        return yaml().loadAs(value, clazz);
    }

    public static Map<String, Object> readValueAsMap(String value) {
        // Empty input gives null.
        return yaml().load(value);
    }
}
