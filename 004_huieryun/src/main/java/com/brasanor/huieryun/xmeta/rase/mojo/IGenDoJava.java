package com.brasanor.huieryun.xmeta.rase.mojo;

import com.brasanor.huieryun.xmeta.fodel.AbstractTypeFodel;
import com.brasanor.huieryun.xmeta.fodel.ApiFodel;
import com.brasanor.huieryun.xmeta.fodel.FodelBuilder;
import com.brasanor.huieryun.xmeta.rase.fodel.EoApiMergeFodel;
import com.brasanor.huieryun.xmeta.rase.yaml.ApiDefBucket;
import com.brasanor.huieryun.xmeta.yaml.MetaYaml;
import com.brasanor.huieryun.xmeta.yaml.TypeDefBucket;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 生成RASE框架使用的DO Java Bean
 *
 */
public interface IGenDoJava {

  /**
   * 根据元数据YAML文件生成Java源码
   */
  void execute() throws IOException;
  
  /**
   * 把API定义转换为ApiFodel
   */
  Map<String, ApiFodel> convertApiDef(Map<String, ApiDefBucket> mapApiDefBucket,
                                                      Map<String, AbstractTypeFodel> mapTypeFodel, 
                                                      FodelBuilder buildFodel) throws IOException;
 
  /**
   * 合并类型定义META YAML文件, 遍历metaYamlList集合列表，把EO、DTO等对象的相关定义合并到map对象中， 同时把immutable文件过滤掉
   */
  Map<String, TypeDefBucket> mergeEoDtoMetaYaml(List<MetaYaml> metaYamlList);
  
  /**
   * 合并API元数据YAML文件, 同时把immutable文件过滤掉
   */
  Map<String, ApiDefBucket> mergeApiMetaYaml(List<MetaYaml> metaYamlList);
  
  /**
   * 用第一个API定义的基本包名刷新所有类型定义的所属基本包名
   * 
   * @param toMapTypeFodel
   * @param fromMapApiFodel
   */
  void rebuildMetaBasePackage(Map<String, AbstractTypeFodel> toMapTypeFodel, Map<String, ApiFodel> fromMapApiFodel);
    
  /**
   * 根据API Fodel对象组装Java文件内容并落盘
   * 
   * @param mapApiFodel
   * @return
   * @throws IOException
   */
  List<String> dumpApiJavaSourceFiles(Map<String, ApiFodel> mapApiFodel) throws IOException;

  /**
   * 获取Java文件内容并落盘
   * 
   * @param dataModel
   * @param ftlName
   * @param filePath
   * @return
   */
  String dumpJavaSourceFile(Object dataModel, String ftlName, String filePath) throws IOException;
  
  /**
   * 获取要输出的EO Java文件的完整路径
   *
   * @param baseDir   maven项目的基本目录
   * @param typeFodel EO类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildEoDtoFullPath(String baseDir, AbstractTypeFodel typeFodel);

  /**
   * 获取要输出的DTO Java文件的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param typeFodel EO类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildDtoFullPath(String baseDir, AbstractTypeFodel typeFodel);

  /**
   * 获取要输出的扩展EO Java文件的完整路径
   * 
   * @param baseDir   maven项目的基本目录
   * @param typeFodel EO类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildExtEoDtoFullPath(String baseDir, AbstractTypeFodel typeFodel);

  /**
   * 获取要输出的API对应的接口类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param apiFodel API类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildIApiFullPath(String baseDir, ApiFodel apiFodel);

  /**
   * 获取要输出的API实现类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param apiFodel API类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildApiImplFullPath(String baseDir, ApiFodel apiFodel);

  /**
   * 获取要输出的业务逻辑类的接口类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildIServiceFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel);

  /**
   * 获取要输出的业务逻辑类的接口实现类的完整路径
   * 
   * @param baseDir maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildServiceImplFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel);

  /**
   * 获取要输出的 Mapper对象的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param typeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildMapperFullPath(String baseDir, AbstractTypeFodel typeFodel);

  /**
   * 获取要输出的DAS接口类的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param typeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildDasFullPath(String baseDir, AbstractTypeFodel typeFodel);

  /**
   * 获取要输出的Dsl接口类的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildDslFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel);

  /**
   * 获取要输出的Rest接口类的完整路径
   * 
   * @param baseDir       maven项目的基本目录
   * @param eoApiMergeFodel 类型定义的Fodel对象
   * @return Java文件完整路径
   */
  String buildRestFullPath(String baseDir, EoApiMergeFodel eoApiMergeFodel);
  
  /**
   * 清理代码工程中存在的 @RaseObject 注解的Java文件
   */
  void clearRaseObject();
  
  /**
   * 在提供路径下查找加注@RaseObject类对象文件
   * @param classpathLenth 传入的classpath路径长度
   * @param file 文件或者子目录
   * @param classLoader
   * @return
   */
  List<String> findRaseObjectByAnnotation(int classpathLenth, File file, ClassLoader classLoader);
}
