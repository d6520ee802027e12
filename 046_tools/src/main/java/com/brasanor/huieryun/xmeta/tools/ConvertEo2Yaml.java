/*
 * Builds a YAML document listing the JPA entities of one package, read by reflection and source
 * comments. parsePackageAsString stores the source folder and package in the instance and then
 * calls parsePackage. parsePackage loads the package's classes through ClazzUtils and keeps those
 * annotated with @Table. It turns each @Column field into an attribute map and wraps each entity
 * with at least one such field in a TypeDefYaml. The result is dumped with SnakeYAML as a plain
 * map of apiVersion, domain, remark and eos.
 */
package com.brasanor.huieryun.xmeta.tools;

import com.brasanor.huieryun.xmeta.yaml.MetaYaml;
import com.brasanor.huieryun.xmeta.yaml.TypeDefYaml;
import com.github.javaparser.utils.CodeGenerationUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Table;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.representer.Representer;

public class ConvertEo2Yaml {

    /**
     * These are set by parsePackageAsString and read by parsePackage and getComments, so
     * parsePackage must run only after they are assigned.
     */
    private String sourceDir;
    private String packageName;

    public ConvertEo2Yaml() {

    }

    private Map<String, String> getComments(String javaFileName) {
        return JavaParserUtils.getComments(sourceDir, packageName, javaFileName);
    }

    private MetaYaml parsePackage() {
        MetaYaml metaYaml = new MetaYaml();
        // Domain and remark are fixed to empty strings and the version to "0.0.1". The DTO lists
        // are created empty and are not included in the dumped map.
        metaYaml.setApiVersion("0.0.1");
        metaYaml.setDomain("");
        metaYaml.setRemark("");
        metaYaml.setApiDtos(new ArrayList<>());
        metaYaml.setBizDtos(new ArrayList<>());

        List<TypeDefYaml> eos = new ArrayList<TypeDefYaml>();
        metaYaml.setEos(eos);

        List<Class> setClazz = ClazzUtils.findAllClassesUsingClassLoader(packageName);
        for (Class clazz : setClazz) {

            // 如果没有table的注解，说明不是实体类，不进行转换。
            if (clazz.isAnnotationPresent(Table.class)) {


                // Only fields declared on the entity itself are examined, so @Column fields of a
                // mapped superclass are not listed here. The superclass is recorded as "inherit"
                // instead.
                Field[] fields = clazz.getDeclaredFields();
                List<Map<String, ?>> attrs = new ArrayList<Map<String, ?>>();
                Map<String, String> mapComments = getComments(clazz.getSimpleName());

                if (fields != null) {
                    for (Field field : fields) {
                        // Fields without @Column are skipped. Each kept attribute has code, type
                        // (the simple name, for example "String" or "BigDecimal") and column, plus
                        // name only when the source has a comment for the field.
                        if (field.isAnnotationPresent(Column.class)) {
                            Map<String, String> mapAttr = new HashMap<String, String>();
                            // 获取Column注解中的内容
                            Column columnA = field.getAnnotation(Column.class);
                            String columnName = columnA.name();

                            String fieldType = field.getType().getSimpleName();

                            String fieldName = field.getName();

                            String fieldComment = mapComments.get(fieldName);

                            mapAttr.put("code", fieldName);
                            if (fieldComment != null) {
                                mapAttr.put("name", fieldComment);
                            }

                            mapAttr.put("type", fieldType);
                            mapAttr.put("column", columnName);

                            attrs.add(mapAttr);
                        }
                    }

                }

                // An entity with no @Column fields produces no entry at all.
                if (attrs.size() > 0) {
                    Table tableA = (Table) clazz.getAnnotation(Table.class);
                    String tableName = tableA.name();
                    TypeDefYaml typeDefYaml = new TypeDefYaml();
                    typeDefYaml.setClazz(clazz.getName());

                    // Unlike ConvertBean2Yaml, a plain entity gets an empty string here rather
                    // than null.
                    if (!clazz.getSuperclass().getCanonicalName().equals("java.lang.Object")) {
                        typeDefYaml.setInherit(clazz.getSuperclass().getCanonicalName());
                    } else {
                        typeDefYaml.setInherit("");
                    }
                    typeDefYaml.setTable(tableName);
                    typeDefYaml.setAttrs(attrs);

                    // The type comment is found under the canonical class name and cut to its
                    // first line, trimmed. A null comment leaves remark unset.
                    String typeComment = mapComments.get(clazz.getCanonicalName());
                    if (typeComment != null) {
                        int index = typeComment.indexOf("\n");
                        if (index > 0) {
                            typeComment = typeComment.substring(0, index).trim();
                        }
                        typeDefYaml.setRemark(typeComment);
                    }

                    eos.add(typeDefYaml);
                }
            }
        }

        return metaYaml;
    }

    public String parsePackageAsString(String sourceDir, String packageName) {
        this.sourceDir = sourceDir;
        this.packageName = packageName;

        MetaYaml metaYaml = parsePackage();

        Representer representer = new Representer();

        Map<String, Object> dumpMap = new HashMap<String, Object>();
        dumpMap.put("apiVersion", metaYaml.getApiVersion());
        dumpMap.put("domain", metaYaml.getDomain());
        dumpMap.put("remark", metaYaml.getRemark());
        dumpMap.put("eos", metaYaml.getEos());

        Yaml yaml = new Yaml(representer);
        // dumpAsMap writes the map in block style. The TypeDefYaml entries are serialized as beans
        // through the default Representer.
        String strMetaYaml = yaml.dumpAsMap(dumpMap);

        return strMetaYaml;
    }

    /**
     * Prints the YAML for one hard-coded entity package. The source folder is resolved as
     * src/main/java under the Maven module root of this class.
     */
    public static void main(String[] args) {
        String sourceDir = CodeGenerationUtils.mavenModuleRoot(ConvertEo2Yaml.class).resolve("src/main/java").toFile()
                .getAbsolutePath();
        String packageName = "com.brasanor.yundt.bundle.base.center.item.dao.eo";
        ConvertEo2Yaml convertEo2Yaml = new ConvertEo2Yaml();
        String strYaml = convertEo2Yaml.parsePackageAsString(sourceDir, packageName);
        System.out.println(strYaml);
    }

}
