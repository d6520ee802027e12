/*
 * Shared base for generators that turn metadata YAML files into Java sources for a Maven
 * multi-module project, using FreeMarker templates. Mutable YAML files are merged into type and
 * API buckets, and the API buckets become ApiFodel objects through a FodelBuilder.
 * rebuildMetaBasePackage can then copy one API's base package onto every type model. The
 * build*FullPath methods map a model to a file under a module's SRC_MAIN_JAVA directory, and
 * dumpJavaSourceFile renders a template there without overwriting an existing file.
 * clearRaseObject scans compiled class directories and deletes the sources of classes annotated
 * with @RaseObject; execute() is left to subclasses.
 */
package com.brasanor.huieryun.xmeta.rase.mojo;

import com.alibaba.fastjson.JSON;
import com.brasanor.huieryun.meta.annotation.ModuleType;
import com.brasanor.huieryun.rase.annotation.RaseObject;
import com.brasanor.huieryun.xmeta.fodel.AbstractTypeFodel;
import com.brasanor.huieryun.xmeta.fodel.ApiFodel;
import com.brasanor.huieryun.xmeta.fodel.FemplateUsage;
import com.brasanor.huieryun.xmeta.fodel.FodelBuilder;
import com.brasanor.huieryun.xmeta.mojo.MetaConsts;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;
import com.brasanor.huieryun.xmeta.rase.fodel.EoApiMergeFodel;
import com.brasanor.huieryun.xmeta.rase.yaml.ApiDefBucket;
import com.brasanor.huieryun.xmeta.rase.yaml.DataYamlLoader;
import com.brasanor.huieryun.xmeta.util.ClazzUtils;
import com.brasanor.huieryun.xmeta.util.FileUtils;
import com.brasanor.huieryun.xmeta.yaml.MetaYaml;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.springframework.util.ClassUtils;

public abstract class AbstractGenJava implements IGenDoJava {

  /**
   * Platform separator, used both to join path parts and to replace the dots of package names, so
   * generated paths use '\' on Windows and '/' elsewhere.
   */
  private static final String FS = File.separator;

  /**
   * Project name passed to the FodelBuilder; when it is null, convertApiDef falls back to the
   * parent project's artifactId.
   */
  protected String projectCode;

  /**
   * 当前maven project
   */
  protected MavenProject mavenProject;

  protected Log log;

  public AbstractGenJava(String projectCode, MavenProject mavenProject, Log log) {
    this.projectCode = projectCode;
    this.mavenProject = mavenProject;
    this.log = log;
  }

  /**
   * 把API定义转换为ApiFodel
   */
  @Override
  public Map<String, ApiFodel> convertApiDef(Map<String, ApiDefBucket> mapApiDefBucket,
                                                      Map<String, AbstractTypeFodel> mapTypeFodel, 
                                                      FodelBuilder buildFodel) throws IOException {
    
    String projectName = projectCode;
    // A null projectCode is replaced by the parent module's artifactId, so this branch expects the
    // project to have a Maven parent.
    if(projectCode == null) {
      MavenProject project = mavenProject.getParent();
      projectName = project.getArtifactId();
    }
    
    Map<String, ApiFodel> mapApiFodel = buildFodel.convertApiDef(mapApiDefBucket, mapTypeFodel, projectName);
    // Logs every converted API model as JSON at info level; the loop only reads the map.
    Iterator<ApiFodel> apiIt = mapApiFodel.values().iterator();
    while(apiIt.hasNext()) {
      ApiFodel apiFodel = apiIt.next();
      log.info("--- api Def = " + JSON.toJSONString(apiFodel));
    }
    
    return mapApiFodel;
  }
  
  /**
   * 合并类型定义META YAML文件, 遍历metaYamlList集合列表，把EO、DTO等对象的相关定义合并到map对象中， 同时把immutable文件过滤掉
   */
  @Override
  public Map<String, TypeDefBucket> mergeEoDtoMetaYaml(List<MetaYaml> metaYamlList) {
    // DataYamlLoader merges each file into this one map, so the result combines all mutable files.
    // Immutable files are skipped entirely, and an empty list gives an empty map.
    final Map<String, TypeDefBucket> typeDefBuckets = new HashMap<String, TypeDefBucket>();
    metaYamlList.forEach(metaYaml -> {
      if (!metaYaml.getImmutable()) {
        DataYamlLoader.mergeEoDtoMetaYaml(metaYaml, typeDefBuckets);
      }
    });
    return typeDefBuckets;
  }
  
  /**
   * 合并API元数据YAML文件, 同时把immutable文件过滤掉
   */
  @Override
  public Map<String, ApiDefBucket> mergeApiMetaYaml(List<MetaYaml> metaYamlList) {
    // Same pattern as mergeEoDtoMetaYaml, but it accumulates API definitions instead of type
    // definitions.
    final Map<String, ApiDefBucket> apiDefBuckets = new HashMap<String, ApiDefBucket>();
    metaYamlList.forEach(metaYaml -> {
      if (!metaYaml.getImmutable()) {
        DataYamlLoader.mergeApiMetaYaml(metaYaml, apiDefBuckets);
      }
    });
    return apiDefBuckets;
  }

  /**
   * 用第一个API定义的基本包名刷新所有类型定义的所属基本包名
   * 
   * @param toMapTypeFodel
   * @param fromMapApiFodel
   */
  @Override
  public void rebuildMetaBasePackage(Map<String, AbstractTypeFodel> toMapTypeFodel, Map<String, ApiFodel> fromMapApiFodel) {

    // Only the first API returned by the map's iterator is used, and its base package overwrites
    // the base package of every type model. An empty API map leaves all types unchanged.
    Iterator<ApiFodel> apiIt = fromMapApiFodel.values().iterator();
    if (apiIt.hasNext()) {
      ApiFodel apiFodel = apiIt.next();
      Set<String> typeKeySet = toMapTypeFodel.keySet();
      for (String key : typeKeySet) {
        AbstractTypeFodel typeFodel = toMapTypeFodel.get(key);
        typeFodel.setBasePackage(apiFodel.getBasePackage());
        // setBasePackage has already changed the object in place, so re-putting it under the same
        // key stores the same reference.
        toMapTypeFodel.put(key, typeFodel);
      }
    }
  }
  
  /**
   * 根据API Fodel对象组装Java文件内容并落盘
   * 
   * @param mapApiFodel
   * @return
   * @throws IOException
   */
  @Override
  public List<String> dumpApiJavaSourceFiles(Map<String, ApiFodel> mapApiFodel) throws IOException {
    
    List<String> fileFullPathList = new ArrayList<String>();
    // Both files generated for an API go into sibling modules of this one, which are located under
    // the parent project's directory by module type.
    String parentBasePath = mavenProject.getParent().getBasedir().getAbsolutePath();
    
    for(ApiFodel apiFodel : mapApiFodel.values()) {
      
      // The API interface is rendered with iapi.ftl into the API-type module, at a path that
      // mirrors the API's class name.
      String apiArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.API);
      String apiFullPath = buildIApiFullPath(parentBasePath + File.separator + apiArtifactId, apiFodel);
      String filePath = dumpJavaSourceFile(apiFodel, "iapi.ftl", apiFullPath);
      if(filePath != null) {
        fileFullPathList.add(filePath);
      }

      // The implementation is rendered with apiImpl3.ftl into the BIZ module. A null result means
      // the file already existed and is not listed, so the returned list holds only newly written
      // files.
      String bizArtifactId = ModuleUtils.getChildModuleName(mavenProject.getParent(), ModuleType.BIZ);
      String apiImplFilePath = buildApiImplFullPath(parentBasePath + File.separator + bizArtifactId, apiFodel);
      filePath = dumpJavaSourceFile(apiFodel, "apiImpl3.ftl", apiImplFilePath);
      if(filePath != null) {
        fileFullPathList.add(filePath);
      }
    }
    return fileFullPathList;
  }

  /**
   * 获取Java文件内容并落盘
   * 
   * @param dataModel
   * @param ftlName
   * @param filePath
   * @return
   */
  @Override
  public String dumpJavaSourceFile(Object dataModel, String ftlName, String filePath) throws IOException {
    
    File file = new File(filePath);
    // Existing files are never overwritten: the method logs and returns null, and callers use that
    // null to tell skipped files from written ones.
    if(file.exists()) {
      log.info("------ 存在同名文件不覆盖, 文件名：" + filePath);
      return null;
    }
    
    // Parent directories are created before the stream is opened, so deep package paths can be
    // written.
    FileUtils.createParentDirs(filePath);

    Writer out = null;
    // done becomes true only after the template has rendered and the writer has flushed. Any
    // exception before that leaves it false, so the finally block deletes the partial file.
    boolean done = false;
    try {
      out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
      // The template is looked up by name in the shared FreeMarker configuration held by
      // FemplateUsage.
      Template template = FemplateUsage.getInstance().getTemplateConfiguraion().getTemplate(ftlName);
      template.process(dataModel, out);
      out.flush();
      done = true;
    }
    catch (TemplateException te) {
      // Template errors are wrapped so the method only declares IOException; the partial file is
      // still deleted in finally.
      throw new IOException(te);
    }
    finally {

      FileUtils.closeQuitely(out);
      if (!done) {
        file.delete();
      }
    }

    return filePath;
  }

  /**
   * 获取要输出的EO Java文件的完整路径
   *
   * @param baseDir   maven项目的基本目录
   * @param typeFodel EO类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildEoDtoFullPath(String baseDir, AbstractTypeFodel typeFodel) {

    // The path mirrors the fully qualified class name. For example, baseDir "/p/m" and clazz
    // "a.b.Order", with '/' as FS, give "/p/m/" + SRC_MAIN_JAVA + "/a/b/Order.java".
    String relativePath = MetaConsts.SRC_MAIN_JAVA + FS + typeFodel.getClazz().replace(".", FS) + ".java";
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的DTO Java文件的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param typeFodel EO类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildDtoFullPath(String baseDir, AbstractTypeFodel typeFodel) {
    
    // Computed exactly as in buildEoDtoFullPath.
    String relativePath = MetaConsts.SRC_MAIN_JAVA + FS + typeFodel.getClazz().replace(".", FS) + ".java";
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的扩展EO Java文件的完整路径
   * 
   * @param baseDir   maven项目的基本目录
   * @param typeFodel EO类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildExtEoDtoFullPath(String baseDir, AbstractTypeFodel typeFodel) {

    // Extension classes go into an ext subpackage of the type's package. For example, typePackage
    // "a.b", typeName "Order" and randomNum 7 give .../a/b/ext/OrderExtDef7.java.
    String relativePath = MetaConsts.SRC_MAIN_JAVA + FS + typeFodel.getTypePackage().replace(".", FS) + FS + "ext"
        + FS + typeFodel.getTypeName() + "ExtDef" + typeFodel.getRandomNum() + ".java";
    String fullPath = baseDir + FS + relativePath;
    return fullPath;
  }

  /**
   * 获取要输出的API对应的接口类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param apiFodel API类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildIApiFullPath(String baseDir, ApiFodel apiFodel) {

    // Same layout as buildEoDtoFullPath, taking the class name from the API model.
    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(apiFodel.getClazz().replace(".", FS)).append(".java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的API实现类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param apiFodel API类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildApiImplFullPath(String baseDir, ApiFodel apiFodel) {
    
    // packageStr ends with a dot, so after the dots are replaced it ends with FS and the file name
    // can be appended directly. Classes whose name contains ".query." get an extra query
    // subpackage.
    String packageStr = apiFodel.getBasePackage() + ".biz.apiimpl.";
    if(apiFodel.getClazz().contains(".query.")) {
      packageStr += "query.";
    }
    
    // substring(1) drops the first character of apiName, so "IOrderApi" becomes OrderApiImpl.java;
    // an empty apiName makes it throw StringIndexOutOfBoundsException.
    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(packageStr.replace(".", FS))
        .append(apiFodel.getApiName().substring(1)).append("Impl.java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的业务逻辑类的接口类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildIServiceFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel) {

    // For example, entity "Order" gives <basePackage>/biz/service/IOrderService.java.
    String packageStr = eoApiMergeFodel.getBasePackage() + ".biz.service.";

    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(packageStr.replace(".", FS))
        .append("I").append(eoApiMergeFodel.getEntityName()).append("Service.java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的业务逻辑类的接口实现类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildServiceImplFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel) {

    // The implementation sits one package below the interface, in biz.service.impl, named
    // <entityName>ServiceImpl.
    String packageStr = eoApiMergeFodel.getBasePackage() + ".biz.service.impl.";

    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(packageStr.replace(".", FS))
        .append(eoApiMergeFodel.getEntityName()).append("ServiceImpl.java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的 Mapper对象的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param typeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildMapperFullPath(String baseDir, AbstractTypeFodel typeFodel) {

    // Uses the type model's base package, which rebuildMetaBasePackage may have replaced with an
    // API's base package.
    String packageStr = typeFodel.getBasePackage() + ".dao.mapper.";
    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(packageStr.replace(".", FS))
        .append(typeFodel.getEntityName()).append("Mapper.java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的DAS接口类的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param typeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildDasFullPath(String baseDir, AbstractTypeFodel typeFodel) {

    // Same scheme as buildMapperFullPath, in dao.das with the suffix "Das".
    String packageStr = typeFodel.getBasePackage() + ".dao.das.";
    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(packageStr.replace(".", FS))
        .append(typeFodel.getEntityName()).append("Das.java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的Dsl接口类的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildDslFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel) {

    // Same scheme as the service paths, in biz.dsl with the suffix "Dsl".
    String packageStr = eoApiMergeFodel.getBasePackage() + ".biz.dsl.";
    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(packageStr.replace(".", FS))
        .append(eoApiMergeFodel.getEntityName()).append("Dsl.java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }

  /**
   * 获取要输出的Rest接口类的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  @Override
  public String buildRestFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel) {

    // Same scheme, placed in svr.rest with the suffix "Rest".
    String packageStr = eoApiMergeFodel.getBasePackage() + ".svr.rest.";
    String relativePath = new StringBuffer(MetaConsts.SRC_MAIN_JAVA).append(FS).append(packageStr.replace(".", FS))
        .append(eoApiMergeFodel.getEntityName()).append("Rest.java").toString();
    String fullPath = baseDir + FS + relativePath;

    return fullPath;
  }
  
  /**
   * 清理代码工程中存在的 @RaseObject 注解的Java文件
   */
  @Override
  public void clearRaseObject() {
    
    // This class loader loads each compiled class so its annotations can be read; if it is null,
    // nothing is scanned.
    ClassLoader classLoader = ClazzUtils.getProjectClassLoader(mavenProject);
    List<String> classpathElements = null;

    try {
      // If dependencies are not resolved, the error is logged and classpathElements stays null, so
      // the method does nothing.
      classpathElements = mavenProject.getCompileClasspathElements();
    } catch (DependencyResolutionRequiredException e) {
      log.error("获取编译路径的元素异常", e);
    }

    if (classpathElements != null && classLoader != null) {
      // Only directory entries are scanned, so jar files are skipped. Each directory's absolute
      // path length is passed down so nested files can be turned into class names relative to it.
      List<String> classFilePathList = classpathElements.stream().filter(classpath -> new File(classpath).isDirectory())
          .flatMap(classpath -> findRaseObjectByAnnotation(new File(classpath).getAbsolutePath().length(), new File(classpath), classLoader).stream())
          .collect(Collectors.toList());

      List<String> javaFilePathList = new ArrayList<String>();
      classFilePathList.forEach(filePath -> {
        
        log.debug("查找到注解RaseObject的class文件 = " + filePath);
        // The source path is derived as text: ".class" becomes ".java" and TARGET_CLASSES becomes
        // SRC_MAIN_JAVA, so the source is found only when the compiled tree mirrors the source
        // tree.
        String javaFilePath = filePath.replace(".class", ".java").replace(MetaConsts.TARGET_CLASSES, MetaConsts.SRC_MAIN_JAVA);
        javaFilePathList.add(javaFilePath);
      });
      
      javaFilePathList.forEach(filePath -> {
        File file = new File(filePath);
        // Derived paths with no regular file behind them are skipped without logging.
        if(file.exists() && file.isFile()) {
          log.info("--- delete java file = " + filePath);
          file.delete();
        }
      });
    }  
  }
  
  /**
   * 在提供路径下查找加注@RaseObject类对象文件
   * @param classpathLenth 传入的classpath路径长度
   * @param file 文件或者子目录
   * @param classLoader
   * @return
   */
  @Override
  public List<String> findRaseObjectByAnnotation(int classpathLenth, File file, ClassLoader classLoader) {
    List<String> classFilePathList = new ArrayList<String>();
    // A null, missing or non-directory input, or a directory whose listing returns null, yields an
    // empty list rather than an error.
    if(file == null || !file.exists() || !file.isDirectory()) {
      return classFilePathList;
    }
    
    File[] files = file.listFiles();
    if(files == null) {
      return classFilePathList;
    }
    
    for(File f : files) {
      if(f.isDirectory()) {
        // The recursion keeps the original root length, so class names stay relative to the
        // classpath root at any depth.
        classFilePathList.addAll(findRaseObjectByAnnotation(classpathLenth, f, classLoader));
      } else if(f.isFile() && f.getName().endsWith(".class")) {
        
        String currentFileAbsolutePath = f.getAbsolutePath();
        // Drops the root plus its separator and the 6-character ".class", then turns separators
        // into dots. For example, root "/p/target/classes" (length 17) and file
        // "/p/target/classes/a/B.class" give substring(18, 21) = "a/B", then "a.B".
        String className = currentFileAbsolutePath.substring(classpathLenth + 1, currentFileAbsolutePath.length() - 6).replaceAll("[/|\\\\]", ".");
        
        log.debug("----------- className = " + className);
        try {
          // Loads the class through the project class loader; a class that cannot be found is
          // logged and skipped so the scan continues.
          Class<?> clazz = ClassUtils.forName(className, classLoader);

          RaseObject raseObject = clazz.getAnnotation(RaseObject.class);
          if(raseObject != null) {
            classFilePathList.add(currentFileAbsolutePath);
          }
        } catch (ClassNotFoundException e) {
          log.error("加载类异常", e);
        }
      }
    }
    
    return classFilePathList;
  }
}
