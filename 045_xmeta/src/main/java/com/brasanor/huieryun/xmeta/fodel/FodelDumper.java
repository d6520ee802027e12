/*
 * Renders a type model into a Java source file under the generated-source root, using a FreeMarker
 * template picked by the model's object type. Before rendering, the private overload edits the
 * model in place: it may put an id attribute first in DTO models, it turns a qualified parent type
 * into an import plus a simple name, and it rewrites the imports into a sorted, split set that the
 * template then reads.
 */
package com.brasanor.huieryun.xmeta.fodel;

import com.brasanor.huieryun.xmeta.mojo.MetaConsts;
import com.brasanor.huieryun.xmeta.util.FileUtils;
import com.brasanor.huieryun.xmeta.util.LogUtil;
import com.brasanor.huieryun.xmeta.util.PackageUtils;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class FodelDumper {

    private static final String FS = File.separator;

    /**
     * For example, class "a.b.Foo" with baseDir "/p" writes /p/src/main/xmeta_gen/a/b/Foo.java on
     * Unix, and the template name is the lower-cased object type name plus ".ftl".
     */
    public static void dumpJavaSourceFile(String baseDir, AbstractTypeFodel typeFodel) throws IOException {
        String templateName = typeFodel.getObjectType().name().toLowerCase() + ".ftl";
        String relativePath = MetaConsts.XMETA_GEN_ROOT + FS + typeFodel.getClazz().replace(".", FS) + ".java";
        String fullPath = baseDir + FS + relativePath;
        dumpJavaSourceFile(typeFodel, templateName, fullPath);
    }

    private static void dumpJavaSourceFile(AbstractTypeFodel typeFodel, String ftlName, String filePath) throws IOException {
        if (typeFodel == null) {
            return;
        }

        FileUtils.createParentDirs(filePath);


        // Unless the DTO opts out, a Long "id" attribute is put first when no attribute has code
        // "id", so dumping the same model twice adds only one.
        if (typeFodel instanceof DtoFodel) {
            if (!((DtoFodel) typeFodel).getSkipAttrAutoAppend()) {
                List<AbstractAttrFodel> idAttrs = typeFodel.attrs.stream().filter(attr -> attr.code.equals("id")).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(idAttrs)) {
                    DtoAttrFodel fodel = new DtoAttrFodel();
                    fodel.setCode("id");
                    fodel.setName("id");
                    fodel.setType("Long");

                    typeFodel.attrs.add(0, fodel);
                }
            }
        }

        // 为typeInherit 存在的情况，做特殊处理。默认 typeInherit 带有包名， dumpJavaSourceFile 处理过程中，会直接引用其简单的类名。
        // 继承的类与 Java 类本身不同名时，将其完整类名加到 TypeImport 里边，并改用简单类名。
        if (StringUtils.isNotBlank(typeFodel.getTypeInherit())) {
            // For example, parent "a.b.Base" for type "Foo" imports a.b.Base and extends Base,
            // while a type that is itself named Base keeps the qualified parent and gains no
            // import.
            String inheritClassSimpleName = PackageUtils.toSimpleName(typeFodel.getTypeInherit());
            if (!typeFodel.getTypeName().equals(inheritClassSimpleName)) { // 对于同名字的类，不继承自己。
                typeFodel.addTypeImport(typeFodel.getTypeInherit());

                typeFodel.setTypeInherit(inheritClassSimpleName);
            }
        }

        //typeImportSet -> TreeSet
        Set<String> typeImportSet = new TreeSet<>();

        if (typeFodel.getTypeImportSet() != null) {
            for (String importType : typeFodel.getTypeImportSet()) {
                // fix for like 'java.lang.Long, java.util.Map' import
                if (importType.contains(",")) {
                    // Only parts that are non-blank and contain a dot are kept, then trimmed:
                    // "java.lang.Long, java.util.Map" yields both names, and the TreeSet sorts and
                    // de-duplicates them.
                    List<String> splitImportTypes = Arrays.stream(importType.split(",")).filter(typePart -> StringUtils.isNoneBlank(typePart)).filter(s -> s.contains(".")).map(String::trim).collect(Collectors.toList());
                    typeImportSet.addAll(splitImportTypes);
                } else {
                    typeImportSet.add(importType);
                }
            }
        }
        typeFodel.typeImportSet = typeImportSet;

        Writer out = null;
        try {
            // Opening the file truncates it before the template is fetched, so a failed lookup or
            // render can leave it empty or partial.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            Template template = FemplateUsage.getInstance().getTemplateConfiguraion().getTemplate(ftlName);
            template.process(typeFodel, out);

            out.flush();

            LogUtil.debug("写入文件:" + filePath);

        } catch (TemplateException te) {
            // Template errors are rethrown as IOException, and the finally block still closes the
            // writer.
            throw new IOException(te);
        } finally {
            FileUtils.closeQuitely(out);
        }

    }

}
