package com.brasanor.huieryun.xmeta.tools;

import com.brasanor.huieryun.xmeta.tools.sample.ItemDto;
import com.brasanor.huieryun.xmeta.tools.sample.ItemEo;
import com.brasanor.huieryun.xmeta.yaml.TypeDefYaml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 046 的两个转换工具：以 src/test/java 下的样例 EO 与 DTO 及其源码注释生成 meta yaml
 */
public class ConvertYamlTest {
    private static final String SOURCE_DIR = "src/test/java";
    private static final String PKG = "com.brasanor.huieryun.xmeta.tools.sample";

    @Test
    void eoPackageToYaml() {
        Map<String, Object> yaml = new Yaml().load(new ConvertEo2Yaml().parsePackageAsString(SOURCE_DIR, PKG));

        List<TypeDefYaml> eos = (List<TypeDefYaml>) yaml.get("eos");
        // only the @Table class of the package, only its @Column fields, names from the source comments
        assertEquals(1, eos.size());
        TypeDefYaml eo = eos.get(0);
        assertEquals(ItemEo.class.getName(), eo.getClazz());
        assertEquals("it_item", eo.getTable());
        assertEquals("商品", eo.getRemark());
        assertEquals(2, eo.getAttrs().size());
        assertEquals("item_code", eo.getAttrs().get(0).get("column"));
        assertEquals("编码 商品的唯一编码", eo.getAttrs().get(0).get("name"));
        assertEquals("BigDecimal", eo.getAttrs().get(1).get("type"));
    }

    @Test
    void beanPackageToFiles(@TempDir Path out) throws Exception {
        ConvertBean2Yaml.batchConvertToFile("item", "商品域", SOURCE_DIR, PKG, out.toString());

        Map<String, Object> eoYaml = load(out.resolve("ItemEo.xmeta.yaml"));
        assertEquals("item", eoYaml.get("domain"));
        Map<String, Object> eo = first(eoYaml.get("eos"));
        assertEquals("it_item", eo.get("table"));
        Map<String, Object> code = first(eo.get("attrs"));
        assertEquals("编码", code.get("name"));
        assertEquals("商品的唯一编码", code.get("remark"));
        assertEquals("item_code", code.get("column"));

        // an @ApiModel bean is an api dto: names from @ApiModelProperty, element type of a collection
        Map<String, Object> dto = first(load(out.resolve("ItemDto.xmeta.yaml")).get("apiDtos"));
        assertEquals("商品传输对象", dto.get("remark"));
        List<Map<String, Object>> attrs = (List<Map<String, Object>>) dto.get("attrs");
        assertEquals("商品编码", attrs.get(0).get("remark"));
        assertEquals(true, attrs.get(0).get("allowEmpty"));
        assertEquals("List", attrs.get(1).get("type"));
        assertEquals("String", attrs.get(1).get("clazz"));

        // an existing file is kept unless override is asked for
        File dtoFile = out.resolve("ItemDto.xmeta.yaml").toFile();
        Files.write(dtoFile.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        ConvertBean2Yaml.convertToFile("item", "商品域", SOURCE_DIR, ItemDto.class, out.toString());
        assertEquals("kept", new String(Files.readAllBytes(dtoFile.toPath()), StandardCharsets.UTF_8));
        ConvertBean2Yaml.convertToFile("item", "商品域", SOURCE_DIR, ItemDto.class, out.toString(), true);
        assertTrue(load(dtoFile.toPath()).containsKey("apiDtos"));
    }

    private static Map<String, Object> load(Path file) throws Exception {
        return new Yaml().load(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static Map<String, Object> first(Object list) {
        return ((List<Map<String, Object>>) list).get(0);
    }
}
