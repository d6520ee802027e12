/*
 * Template for generating self-described data-object YAML files inside a Maven build. generate
 * fixes the step order: it maps class names to classes, creates the subclass's data carrier,
 * merges records that share a code across bundles, collects details from do.yaml lists and
 * classes, traverses the carrier to write files, and finally writes a JSON generation result if
 * that is switched on. Subclasses supply the carrier and the three middle steps. The shared
 * helpers here build output paths, serialize records as plain YAML maps, derive bundle codes, and
 * write each file while marking it as the module's own or as a dependency.
 */
package com.brasanor.huieryun.maven.plugins.component;

import cn.hutool.core.io.file.FileWriter;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.maven.plugins.artifact.ArtifactInfo;
import com.brasanor.huieryun.maven.plugins.result.GenerationResult;
import com.brasanor.huieryun.maven.plugins.vo.DomainBase;
import com.brasanor.huieryun.maven.plugins.vo.IYamlOperableSource;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoYaml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * 生成器基类
 * 提取 yaml 代码生成的共性部分
 */
public abstract class AbstractGenerator<T extends IYamlOperableSource> {

    /**
     * Public, static and not final, so the same logger is shared by every subclass.
     */
    public static Logger LOGGER = LoggerFactory.getLogger(AbstractGenerator.class);
    // TODO 是否可以配置
    public static final String TMP_DIR = "tmp";
    protected MavenProject mvnProject;
    /**
     * 自描述文件输出位置
     */
    protected String selfDoFileOutputPath;
    /**
     * 导出 yaml 模块名称后缀
     */
    protected String doYamlOutPutModuleTag;
    /**
     * class 路径
     */
    protected String outputDirectory;
    /**
     * 需要额外提取 dto 类的包名前缀
     */
    protected List<String> dtoPkgPrefixList;
    /**
     * 数据库类型
     */
    protected String dataBaseType;
    /**
     * 输出生成结果的开关
     */
    protected boolean result;
    /**
     * do yaml 编码的映射
     */
    protected Map<String, Boolean> doYamlRelationMap;
    /**
     * 编码列表和是否是自己的编码的映射
     */
    protected Map<String, Boolean> selfDoCodeMap;
    /**
     * 模块的领域标注
     */
    protected DomainBase selfDomain;

    /**
     * outputDirectory is read from the project's build output at construction, so mvnProject and
     * its build must be non-null here.
     */
    public AbstractGenerator(boolean result, MavenProject mvnProject, List<String> dtoPkgPrefixList, String dataBaseType, String doYamlOutPutModuleTag, Map<String, Boolean> doYamlRelationMap,
            Map<String, Boolean> selfDoCodeMap, String selfDoFileOutputPath, DomainBase selfDomain) {
        this.result = result;
        this.mvnProject = mvnProject;
        this.dtoPkgPrefixList = dtoPkgPrefixList;
        this.dataBaseType = dataBaseType;
        this.doYamlOutPutModuleTag = doYamlOutPutModuleTag;
        this.doYamlRelationMap = doYamlRelationMap;
        this.selfDoCodeMap = selfDoCodeMap;
        this.outputDirectory = this.mvnProject.getBuild().getOutputDirectory();
        this.selfDoFileOutputPath = selfDoFileOutputPath;
        this.selfDomain = selfDomain;
    }

    /**
     * 生成摘要：分类处理 -> 调整结构 -> 遍历生成
     */
    public void generate (Map<String, Map<String, List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2SelfDescribedYamListMap, Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap,
            Set<Class<?>> classSet) {
        // 对象为 class名称→Class对象 的映射表
        Map<String, Class<?>> classMap = buildClassMap(classSet);
        // One carrier is created per generate call and passed through all three steps, so whatever
        // the merge step stores is visible to collection and traversal.
        T yamlOperableSource = newYamlSourceInstance();
        // 分类处理
        LOGGER.info("分类处理不同功能包中同一编码的数据对象收集");
        // Merging runs before collection so that records from several bundles are combined before
        // do.yaml and class data are added to them.
        mergeDoByDoCode(bundle2SelfDescribedYamListMap, yamlOperableSource);
        // 调整结构
        LOGGER.info("结合do.yaml列表和类信息，收集信息数据对象自描述文件");
        collectYaml(bundle2DoYamListMap, classMap, yamlOperableSource);
        // 遍历
        LOGGER.info("遍历集合生成文件");
        GenerationResult generationResult = traverse2GenerateYamlFile(yamlOperableSource);
        LOGGER.info("输出生成结果");
        generateResult(generationResult);
    }

    // ------- 流程内公共部分 -------

    protected String selfDoFileOutputPath() {
        // Adds a trailing separator so callers can append a file name directly, as generateFile
        // does with outputPath plus code plus ".yaml".
        return selfDoFileOutputPath + File.separator;
    }

    /**
     * 依赖数据临时存放目录
     */
    protected String dependentDataOutputPath (String bundleCode, String bundleVersion) {
        // For example, outputDirectory "target/classes", bundleCode "g_a" and bundleVersion "1.0"
        // give "target/classes/tmp/g_a/1.0/", using the platform separator and ending with one.
        String directory = outputDirectory + File.separator + TMP_DIR + File.separator + bundleCode + File.separator + bundleVersion + File.separator;
        return directory;
    }

    /**
     * 创建专有的数据载体类
     */
    protected abstract T newYamlSourceInstance ();

    /**
     * 合并处理不同功能包中同一编码的数据对象收集
     */
    protected abstract void mergeDoByDoCode (Map<String, Map<String, List<DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute>>>> bundle2SelfDescribedYamListMap, T yamlOperableSource);

    /**
     * 结合do.yaml列表和类信息，收集信息数据对象自描述文件
     */
    protected abstract void collectYaml (Map<String, Map<String, List<DoYaml>>> bundle2DoYamListMap, Map<String, Class<?>> classMap, T yamlOperableSource);

    /**
     * 遍历集合生成文件
     */
    protected abstract GenerationResult traverse2GenerateYamlFile (T yamlOperableSource);

    /**
     * 初始化组件Map
     */
    protected Map<String, Class<?>> buildClassMap (Set<Class<?>> classSet) {
        // Keys are fully qualified class names. If two classes share a name, the one iterated
        // later replaces the earlier one.
        Map<String, Class<?>> classMap = new HashMap<>();
        for (Class<?> aClass : classSet) {
            classMap.put(aClass.getName(), aClass);
        }
        return classMap;
    }

    /**
     * 输出生成结果
     */
    protected void generateResult (GenerationResult generationResult) {
        // When the switch is on, the whole GenerationResult is written as fastjson text, in UTF-8,
        // to the path that PathFetcher derives from outputDirectory.
        if (result) {
            String resultFilePath = PathFetcher.resultFilePath(outputDirectory);
            File resultFile = new File(resultFilePath);
            FileWriter.create(resultFile, StandardCharsets.UTF_8).write(JSONObject.toJSONString(generationResult));
            LOGGER.info("输出生成结果：{}", resultFile.getAbsolutePath());
        } else {
            LOGGER.info("输出生成结果开关已关闭");
        }
    }

    /**
     * 转成文本
     *
     * @param doSelfDescribedYaml do自描述文件
     * @return yaml文本
     */
    public static String dumpDataObjectYamlContent (DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml) {
        // Registering each nested record type with Tag.MAP makes SnakeYAML write them as plain
        // mappings instead of tagging them with Java class names.
        String content = dump(new Class[] { DoSelfDescribedYaml.class, DoSelfDescribedYaml.Eo.class, DoSelfDescribedYaml.Eo.Attribute.class, DoSelfDescribedYaml.Dto.class, DoSelfDescribedYaml.Dto.IDtoAttribute.class,
                DoSelfDescribedYaml.Dto.CustomAttribute.class, DoSelfDescribedYaml.Dto.ExcludeAttribute.class, DoSelfDescribedYaml.Dto.ExcludeAttribute.class, DoSelfDescribedYaml.Dto.IncludeAttribute.class,
                DoSelfDescribedYaml.Dto.IncludeAttribute.Include.class, DoSelfDescribedYaml.Api.class, DoSelfDescribedYaml.Api.Method.class, DoSelfDescribedYaml.Api.Method.Generic.class,
                DoSelfDescribedYaml.Api.Method.Param.class }, doSelfDescribedYaml);
        return content;
    }

    /**
     * 数据对象转文本方法封装
     *
     * @param clazzs 以 map 形式输出的类
     * @param data   数据对象
     * @return yaml文本
     */
    public static String dump(Class<?>[] clazzs, Object data) {

        // A fresh Representer and Yaml are built on each call. dumpAsMap writes the root object as
        // a block mapping with no root tag.
        Representer representer = new Representer();
        for (Class<?> clazz : clazzs) {
            representer.addClassTag(clazz, Tag.MAP);
        }
        Yaml yaml = new Yaml(representer);
        String str = yaml.dumpAsMap(data);
        return str;
    }

    /**
     * 构造 bundleCode
     */
    public static String getBundleCode (ArtifactInfo artifactInfo, String moduleNamePostfix) {
        return getBundleCode(artifactInfo.getGroupId(), artifactInfo.getArtifactId(), moduleNamePostfix);
    }

    /**
     * 构造 bundleCode
     */
    public static String getBundleCode (String groupId, String artifactId, String moduleNamePostfix) {
        String finalArtifactId = getBundleArtifactId(moduleNamePostfix, artifactId);
        // For example, group "com.x", artifactId "bundle-order-api" and postfix "-api" reduce the
        // artifactId to "order", which gives "com.x_order".
        String code = groupId + "_" + finalArtifactId;
        return code;
    }

    private static String getBundleArtifactId(String doYamlOutPutModuleTag, String artifactId) {
        // The module postfix is stripped first and the "bundle-" prefix second, and each is
        // removed at most once.
        if (artifactId.endsWith(doYamlOutPutModuleTag)) {
            artifactId = artifactId.substring(0, artifactId.length() - doYamlOutPutModuleTag.length());
        }
        if (artifactId.startsWith("bundle-")) {
            artifactId = artifactId.replaceFirst("bundle-", "");
        }
        return artifactId;
    }

    /**
     * 生成do自描述yaml文件
     * <p>
     * 设置了模块领域时，domain 和 remark 会被写入
     *
     * @param generationResult          生成结果
     * @param doSelfDescribedYaml       当前文件
     * @param doSelfDescribedYamlString 文件对应内容
     * @param outputPath                输出路径
     */
    protected void generateFile(GenerationResult generationResult, DoSelfDescribedYaml<DoSelfDescribedYaml.Dto.IDtoAttribute> doSelfDescribedYaml, String doSelfDescribedYamlString, String outputPath) {
        // Sets domain and remark on the record object. The bytes written come from
        // doSelfDescribedYamlString, which the caller passes in already rendered.
        if (selfDomain != null) {
            doSelfDescribedYaml.setDomain(selfDomain.getCode());
            doSelfDescribedYaml.setRemark(selfDomain.getRemark());
        }
        // The file name is the data object code plus ".yaml", so outputPath must already end with
        // a separator, as the two path helpers provide.
        File file = new File(outputPath + doSelfDescribedYaml.getDataObjectCode() + ".yaml");
        FileWriter.create(file, StandardCharsets.UTF_8).write(doSelfDescribedYamlString);
        LOGGER.info("生成文件：{}", file.getAbsolutePath());
        // Only the presence of the key in selfDoCodeMap matters, not its Boolean value. A code
        // that is present counts as the module's own file, and any other code is listed as a
        // dependent path.
        if (selfDoCodeMap.containsKey(doSelfDescribedYaml.getDataObjectCode())) {
            generationResult.append(file.getAbsolutePath());
        } else {
            generationResult.appendDependentPath(file.getAbsolutePath());
        }
        // Adds every relation code from doYamlRelationMap each time a file is written.
        generationResult.getDoYamlCodes().addAll(doYamlRelationMap.keySet());
    }

}
