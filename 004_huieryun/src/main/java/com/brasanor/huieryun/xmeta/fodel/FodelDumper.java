/*
 * Renders a type model through a FreeMarker template and writes the result as a Java source file
 * under the generation root. The template is picked by object type, for example EO gives eo.ftl
 * and CONVERTOR gives convertor.ftl, and the file path follows the class name.
 */
package com.brasanor.huieryun.xmeta.fodel;

import com.brasanor.huieryun.xmeta.mojo.MetaConsts;
import com.brasanor.huieryun.xmeta.util.FileUtils;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FodelDumper {
    private static final String FS = File.separator;
    public static void dumpJavaSourceFile(String baseDir, AbstractTypeFodel typeFodel) throws IOException {
        String templateName = typeFodel.getObjectType().name().toLowerCase() + ".ftl";
        // For example com.a.dto.UserDto becomes XMETA_GEN_ROOT/com/a/dto/UserDto.java under
        // baseDir.
        String relativePath = MetaConsts.XMETA_GEN_ROOT + FS + typeFodel.getClazz().replace(".", FS)
                + ".java";
        String fullPath = baseDir + FS + relativePath;
        FodelDumper.dumpJavaSourceFile(typeFodel, templateName, fullPath);
    }
    private static void dumpJavaSourceFile(AbstractTypeFodel typeFodel, String ftlName, String filePath) throws IOException {
        FileUtils.createParentDirs(filePath);
        Writer out = null;
        try {
            // An existing file is overwritten, output is UTF-8, and template errors reach callers
            // wrapped in IOException.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            Template template = FemplateUsage.getInstance().getTemplateConfiguraion().getTemplate(ftlName);
            template.process(typeFodel, out);
            out.flush();
        } catch (TemplateException te) {
            throw new IOException(te);
        } finally {
            FileUtils.closeQuitely(out);
        }
    }


}
