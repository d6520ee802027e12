/*
 * Generates an xmeta YAML description of a Java bean by filling the FreeMarker template
 * "Bean.xmeta.yaml.ftl" with data read from the class. convert reflects over the class and its
 * declared fields, and takes their names and remarks from source comments or from Swagger and JPA
 * annotations. The batch overloads find the classes of a package through ClazzUtils and call
 * convertToFile on each one. convertToFile renders each class into "<SimpleName>.xmeta.yaml" under
 * the output directory and leaves existing files alone unless override is on. The bean type
 * derived from the class ("eo", "dto" or "bizDto") decides whether Swagger annotations or source
 * comments name the fields.
 */
package com.brasanor.huieryun.xmeta.tools;

import com.brasanor.huieryun.xmeta.fodel.FemplateUsage;

import freemarker.core.ParseException;
import freemarker.template.Configuration;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateNotFoundException;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Column;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

public class ConvertBean2Yaml {

    /**
     * These are the three bean-type values that reach the template as "beanType". getBeanType
     * picks one, and setNameAndRemark compares against the "eo" value.
     */
    private static String BEAN_TYPE_DTO = "dto";
    private static String BEAN_TYPE_BIZ_DTO = "bizDto";
    private static String BEAN_TYPE_EO = "eo";


    public static void main(String[] args) {

    }

    /**
     * The two- and three-path overloads here default override to false, so existing YAML files are
     * kept.
     */
    public static void batchConvertToFile(String domain, String domainRemark, DirInfo dirInfos){
        batchConvertToFile(domain,domainRemark,dirInfos,false);
    }

    public static void batchConvertToFile(String domain, String domainRemark, DirInfo dirInfos,Boolean isOverride){
        // Only the entries added to the given DirInfo are processed, and the root object's own
        // three paths are not used.
        for (DirInfo dirInfo : dirInfos.list()) {
            batchConvertToFile(domain,domainRemark,
                dirInfo.sourceDir,dirInfo.targetPackage,dirInfo.outputDir,isOverride);
        }
    }

    public static void batchConvertToFile(String domain, String domainRemark, String sourceDir, String targetPackage, String outputDir){
        batchConvertToFile(domain,domainRemark,sourceDir,targetPackage,outputDir,false);
    }

    public static void batchConvertToFile(String domain, String domainRemark, String sourceDir, String targetPackage, String outputDir,Boolean isOverride){
        // Every class found in targetPackage is converted. An exception while rendering one class
        // is caught inside convertToFile, so the remaining classes are still written.
        List<Class> clazzs = ClazzUtils.findAllClassesUsingClassLoader(targetPackage);

        for (Class clazz : clazzs) {
            convertToFile(domain,domainRemark,sourceDir,clazz,outputDir,isOverride);
        }
    }

    public static void convertToFile(String domain, String domainRemark,String sourceDir, Class<?> clazz,String outputDir){
        convertToFile(domain,domainRemark,sourceDir,clazz,outputDir,false);
    }

    public static void convertToFile(String domain, String domainRemark,String sourceDir, Class<?> clazz,String outputDir,Boolean isOverride) {
        try {
            String yaml = convert(domain, domainRemark, sourceDir,clazz);

            // For example, outputDir "/out" and class Item give "/out/Item.xmeta.yaml" on a '/'
            // separator system.
            String filePath = outputDir.concat(File.separator).concat(clazz.getSimpleName()).concat(".xmeta.yaml");
            File file = new File(filePath);
            if(isOverride){
                org.codehaus.plexus.util.FileUtils.fileWrite(file,yaml);
            }else {
                // When not overriding, an existing file is left untouched and only a console
                // message is printed.
                if(!org.codehaus.plexus.util.FileUtils.fileExists(filePath)){
                    org.codehaus.plexus.util.FileUtils.fileWrite(file,yaml);
                }else {
                    System.out.println("已存在该文件，如需覆盖请开始覆盖模式："+filePath);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void convertAndPrint(String domain, String domainRemark,String sourceDir,Class<?> clazz){
        try {
            System.out.println(convert(domain,domainRemark,sourceDir,clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String convert(String domain, String domainRemark,String sourceDir, Class<?> clazz) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException {

        String packageName = clazz.getPackage().getName();
        String javaFileName = clazz.getSimpleName();
        Table table = clazz.getAnnotation(Table.class);
        ApiModel apiModel = clazz.getAnnotation(ApiModel.class);
        // @Table's name defaults to an empty string, so a @Table without a name yields "" here.
        // getBeanType then falls through to the dto or bizDto rule.
        String tableName = table == null ? "" : table.name();


        String className = clazz.getName();
        // This is null when the direct superclass is Object, or when the class has no superclass,
        // as with interfaces.
        String inherit = getSuperClass(clazz);

        String beanType = getBeanType(apiModel, tableName);

        // The comment map is keyed by field name for field comments, and getClassComment looks up
        // the type comment under the class's canonical name.
        Map<String, String> mapComments = JavaParserUtils.getComments(sourceDir,packageName,javaFileName);
        String classComment =getClassComment(mapComments,clazz);
        List<FieldInfo> fieldInfos = getFieldInfos(mapComments, clazz, beanType);

        // The @ApiModel description is used only when the source gives no class comment.
        if(StringUtils.isEmpty(classComment) && apiModel != null){
            classComment = apiModel.description();
        }

        Map<String,Object> fltParams = new TreeMap<>();
        fltParams.put("packageName", packageName);
        fltParams.put("tableName", tableName);
        fltParams.put("beanType", beanType);
        fltParams.put("className", className);
        fltParams.put("classComment", classComment);
        fltParams.put("fieldInfos", fieldInfos);
        fltParams.put("domain", domain);
        fltParams.put("domainRemark", domainRemark);
        fltParams.put("inherit", inherit);

        StringWriter sw = new StringWriter();
        try {
            Configuration configuration = FemplateUsage.getInstance().getTemplateConfiguraion();
            // Templates are resolved from an "ftl" path relative to this class's package on the
            // classpath. The loader is set on the shared configuration on every call.
            configuration.setClassForTemplateLoading(ConvertBean2Yaml.class,"ftl");
            Template template = configuration.getTemplate("Bean.xmeta.yaml.ftl");

            // Template or IO errors thrown here propagate to the caller after the finally block
            // closes the writer.
            template.process(fltParams, sw);

        }finally{
            sw.flush();
            sw.close();
        }

        return sw.toString();
    }

    private  static String getSuperClass(Class<?> clazz) {
        Class<?> superClazz = clazz.getSuperclass();
        if(superClazz==null || "java.lang.Object".equals(superClazz.getName())){
            return null;
        }else {
            return superClazz.getName();
        }
    }

    private static String getBeanType(ApiModel apiModel, String tableName) {
        String beanType;
        if(StringUtils.isNotEmpty(tableName)){
            beanType = BEAN_TYPE_EO;
        }else if(apiModel != null){
            beanType = BEAN_TYPE_DTO;
        }else {
            beanType = BEAN_TYPE_BIZ_DTO;
        }
        return beanType;
    }

    private static List<FieldInfo> getFieldInfos(Map<String, String> mapComments,  Class<?> clazz, String beanType) {
        List<FieldInfo> fieldInfos = new ArrayList<>();
        // Only fields declared directly on this class are described, including private and static
        // ones. Inherited fields are reported through "inherit" instead.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            FieldInfo fieldInfo = new FieldInfo();
            String comment = mapComments.get(field.getName());
            Type genericType = field.getGenericType();
            Class<?> type = field.getType();
            ApiModelProperty apiModelProperty = field.getAnnotation(ApiModelProperty.class);
            Column column = field.getAnnotation(Column.class);
            fieldInfo.code = field.getName();

            // For an "eo", the source comment names the field even when @ApiModelProperty is
            // present. For other beans the annotation's value and notes take priority, and the
            // comment is the fallback.
            setNameAndRemark(beanType, fieldInfo, comment, apiModelProperty);

            if(apiModelProperty != null){
                fieldInfo.allowEmpty = String.valueOf(apiModelProperty.allowEmptyValue());
            }

            if(column != null ){
                fieldInfo.column = column.name();
            }

            // Common types are written by simple name and others by fully qualified name. For
            // example, String gives "String" and java.util.List gives "List", but com.x.Foo stays
            // "com.x.Foo".
            if(isBaseType(type)){
                fieldInfo.type = type.getSimpleName();
            }else{
                fieldInfo.type = type.getName();
            }

            // For generic fields, clazz records only the first type argument. List<Foo> gives Foo,
            // and Map<String,Foo> gives String.
            if (genericType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) genericType;
                Type typeArg = pt.getActualTypeArguments()[0];
                if(typeArg instanceof WildcardType){
                    // A wildcard is replaced by its first upper bound, so List<? extends Foo>
                    // records Foo, and List<?> records Object.
                    typeArg = ((WildcardType) typeArg).getUpperBounds()[0];
                }
                if(typeArg instanceof Class && isBaseType((Class<?>) typeArg)){
                    fieldInfo.clazz = ((Class<?>) typeArg).getSimpleName();
                }else{
                    // Non-class arguments such as a type variable T or a nested parameterized type
                    // are written by their type name, for example "T" or
                    // "java.util.List<java.lang.String>".
                    fieldInfo.clazz = typeArg.getTypeName();
                }

            }

            fieldInfos.add(fieldInfo);
        }
        return fieldInfos;
    }

    private static void setNameAndRemark(String beanType, FieldInfo fieldInfo, String comment, ApiModelProperty apiModelProperty) {
        if(BEAN_TYPE_EO.equals(beanType) ){
            setNameAndRemark(fieldInfo,comment);
        }else{
            if(apiModelProperty != null){
                fieldInfo.name = apiModelProperty.value();
                fieldInfo.remark = apiModelProperty.notes();
            }else {
                setNameAndRemark(fieldInfo,comment);
            }
        }
    }

    private static void setNameAndRemark(FieldInfo fieldInfo, String comment) {
        if(StringUtils.isNotEmpty(comment)){
            comment = comment.trim();
            // The trimmed comment is split at its first space. For example, "用户名 登录用的名称" gives
            // name "用户名" and remark " 登录用的名称", with the leading space kept. A comment with no
            // space becomes the name alone, and an empty or null comment leaves both unset.
            int index = comment.indexOf(" ");
            if(index>-1){
                fieldInfo.name = comment.substring(0,index);
                fieldInfo.remark = comment.substring(index,comment.length());
            }else {
                fieldInfo.name = comment;
            }
        }
    }

    private static String getClassComment( Map<String, String> mapComments,Class<?> clazz) {
        String typeComment = mapComments.get(clazz.getCanonicalName());
        if (typeComment != null) {
            // Only the first line of the type comment is kept, trimmed. If the comment starts with
            // a newline, the index is 0, so the whole comment is returned untrimmed.
            int index = typeComment.indexOf("\n");
            if (index > 0) {
                typeComment = typeComment.substring(0, index).trim();
            }
        }
        return typeComment;
    }

    /**
     * This decides whether a type is written by simple name. It covers primitives, primitive
     * wrappers, any Collection or Map, and BigDecimal, Date and String along with their
     * subclasses.
     */
    public static boolean isBaseType(Class<?> clazz) {
        return isCommonDataType(clazz)
            || isWrapClass(clazz)
            || isCollection(clazz)
            || isDbCommonType(clazz);
    }

    /**
     * 基本数据类型
     * @param clazz
     * @return
     */
    public static boolean isCommonDataType(Class<?> clazz) {
        return clazz.isPrimitive();
    }

    /**
     * 包装类型
     * @param clz
     * @return
     */
    public static boolean isWrapClass(Class<?> clz) {
        try {
            // Wrapper classes expose a public static TYPE field that holds their primitive class,
            // so Integer gives int and true. Void also passes because void.class counts as
            // primitive. A class without such a field, or whose TYPE is not a static Class, throws
            // and is treated as not a wrapper.
            return ((Class<?>) clz.getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 集合
     * @param clazz
     * @return
     */
    public static boolean isCollection(Class<?> clazz){
        return Collection.class.isAssignableFrom(clazz)
            || Map.class.isAssignableFrom(clazz);
    }

    /**
     * 数据库常用类型
     * @param clazz
     * @return
     */
    public static boolean isDbCommonType(Class<?> clazz){
        return BigDecimal.class.isAssignableFrom(clazz)
            || Date.class.isAssignableFrom(clazz)
            || String.class.isAssignableFrom(clazz);
    }

    /**
     * This is an entry point for building a DirInfo batch, for example dir().add(new DirInfo(src,
     * pkg, out)).add(...).
     */
    public static DirInfo dir(){
        return new DirInfo();
    }
    /**
     * A DirInfo serves both as one source/package/output triple and as a container of such
     * triples. Only the container's list is read by the batch overload, and the lists of nested
     * entries are not walked.
     */
    public static class DirInfo{
        String sourceDir;
        String targetPackage;
        String outputDir;

        private List<DirInfo> dirInfos = new ArrayList<>();

        public DirInfo add(DirInfo dirInfo){
            dirInfos.add(dirInfo);
            // Returns this so add calls can be chained.
            return this;
        }

        public List<DirInfo> list(){
            return dirInfos;
        }
        public DirInfo(){

        }
        public DirInfo(String sourceDir, String targetPackage, String outputDir){

            this.sourceDir = sourceDir;
            this.targetPackage = targetPackage;
            this.outputDir = outputDir;
        }

    }

    public static class FieldInfo {
        String name;
        String remark;
        String code;
        String type;

        String clazz;

        String allowEmpty;

        String column;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getClazz() {
            return clazz;
        }

        public void setClazz(String clazz) {
            this.clazz = clazz;
        }

        public String getAllowEmpty() {
            return allowEmpty;
        }

        public void setAllowEmpty(String allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }
    }
}
