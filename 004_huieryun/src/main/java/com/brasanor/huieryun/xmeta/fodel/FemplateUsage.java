/*
 * Holds one eagerly created FreeMarker Configuration shared by the generator and renders a model
 * with the fixed template yaml_steps_call.ftl into a string. FodelDumper reuses the same
 * configuration for its per-type templates.
 */
package com.brasanor.huieryun.xmeta.fodel;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;

public class FemplateUsage {

    private static FemplateUsage instance = new FemplateUsage();

    private Configuration configuration = null;

    private FemplateUsage() {
        init();
    }

    public static FemplateUsage getInstance() {
        return instance;
    }

    private void init() {
        // Templates are read as UTF-8 from the classpath under template/rase, resolved through
        // this class.
        configuration = new Configuration(Configuration.VERSION_2_3_30);

        configuration.setInterpolationSyntax(21);
        try {
            configuration.setClassForTemplateLoading(this.getClass(), "template/rase"); //classpath
            configuration.setDefaultEncoding("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Configuration getTemplateConfiguraion() {
        return this.configuration;
    }

    /**
     * Any failure, including a missing template or a model the template cannot render, is printed
     * and turned into a null return, so callers must check for null.
     */
    public String buildAsString(Object fodel) {  // call for get String
        Template template;
        try {
            template = configuration.getTemplate(getTemplateFile());  // from classpath : template/rase folder
            StringWriter sw = new StringWriter();
            template.process(fodel, sw);
            sw.flush();
            sw.close();
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String getTemplateFile() {
        String fileName = "yaml_steps_call.ftl";
        return fileName;
    }
}
