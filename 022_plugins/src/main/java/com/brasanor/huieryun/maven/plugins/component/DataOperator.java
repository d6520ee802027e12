/*
 * Finds and works on the plugin's working files under a project root: a JSON generation result in
 * the execution module's output directory, and self-described DO yaml files from the output module
 * and from a tmp folder under the execution module's output. The constructor sets the root and
 * derives the project name, and every PathFetcher call gets both together with a module tag.
 * fetchDoSelfDescribedList joins both yaml sources and can filter them against codes recorded in
 * the generation result. It then either returns them as read or passes them through DoListMerger.
 * The cleanup methods delete the tmp yaml folder, the paths listed in the result, and the result
 * file.
 */
package com.brasanor.huieryun.maven.plugins.component;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileReader;

import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.maven.plugins.result.GenerationResult;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;
import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml.Dto.IDtoAttribute;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataOperator {

    public static Logger logger;

    static {
        logger = LoggerFactory.getLogger(DataOperator.class);
    }

    /**
     * 项目根路径
     */
    private String rootPath;

    /**
     * 输出do信息的模块
     */
    private String doYamlOutPutModuleTag;

    /**
     * 执行模块
     */
    private String execModuleTag;

    /**
     * 项目名称
     */
    private String projectName;

    /**
     * projectName is the last path element of rootPath, so "/work/shop" gives "shop"; PathFetcher
     * uses it alongside rootPath when it builds every path.
     */
    public DataOperator(String rootPath, String doYamlOutPutModuleTag, String execModuleTag) {
        this.doYamlOutPutModuleTag = doYamlOutPutModuleTag;
        this.execModuleTag = execModuleTag;
        this.rootPath = rootPath;
        File pj = new File(rootPath);
        this.projectName = pj.getName();
    }

    /**
     * 删除生成结果;
     */
    public void deleteGenerationResult() {
        File resultFile = getGenerationFile();
        // Uses the same path as fetchGenerationResult, so the result can no longer be read after
        // this call.
        FileUtil.del(resultFile);
    }

    /**
     * 获取生成结果;
     */
    public GenerationResult fetchGenerationResult() {
        try {
            File resultFile = getGenerationFile();
            // Any failure here, including a missing file or malformed JSON, falls through to the
            // catch block below.
            String resultJson = FileReader.create(resultFile).readString();
            return  JSONObject.parseObject(resultJson,GenerationResult.class);
        }
        catch (Exception ex) {
            // 当无文件生成时,可能会走到此异常中
            logger.warn("读取生成结果异常：",ex);
            // Callers always get a non-null result, but its lists may be null, so each use checks
            // them first.
            return new GenerationResult();
        }
    }

    // 获取执行文件
    private File getGenerationFile() {
        String targetPath = PathFetcher.getOutputTargetPath(this.rootPath, this.projectName, this.execModuleTag);
        String resultFilePath = PathFetcher.resultFilePath(targetPath);
        return new File(resultFilePath);
    }

    /**
     * 获取do列表
     */
    public List<DoSelfDescribedYaml<IDtoAttribute>> fetchDoSelfDescribedList(String optimalBundleCode, boolean onlyDoYaml,boolean fileMerged) {
        // 需要生成的的项目及bundle，获取do文件
        String doSelfDescribedYamlPath = PathFetcher.doSelfDescribedYamlPath(this.rootPath, this.projectName, this.doYamlOutPutModuleTag);
        FileDoSelfDescribedYamlReader gitProjectSelfDataReader = new FileDoSelfDescribedYamlReader();
        gitProjectSelfDataReader.read(doSelfDescribedYamlPath);
        // The yaml under the output module comes first and the tmp yaml under the execution module
        // is appended after it, so the merger and filter see that order.
        List<DoSelfDescribedYaml<IDtoAttribute>> list = gitProjectSelfDataReader.fetch();

        // 获取执行模块输出目录下tmp文件夹中的do文件
        FileDoSelfDescribedYamlReader gitProjectDependentDataReader = new FileDoSelfDescribedYamlReader();
        String outputTargetPath = PathFetcher.getOutputTargetPath(this.rootPath, this.projectName, this.execModuleTag);
        gitProjectDependentDataReader.read(outputTargetPath+File.separator+"tmp");
        List<DoSelfDescribedYaml<IDtoAttribute>> dependentList = gitProjectDependentDataReader.fetch();

        list.addAll(dependentList);

        if(onlyDoYaml){
            GenerationResult generationResult = fetchGenerationResult();
            int i = 0;
            // The index only advances when an entry is kept, because remove(i) shifts the next
            // entry into slot i. If the result has no doYamlCodes, for example because the result
            // file is missing, every entry is removed.
            while (i < list.size()) {
                if (generationResult.getDoYamlCodes() != null && generationResult.getDoYamlCodes().contains(list.get(i).getDataObjectCode())) {
                    i++;
                } else {
                    list.remove(i);
                }
            }
        }

        // 是否合并数据文件
        if(fileMerged==true){
            // With fileMerged true the combined list is returned as read, with no deletion and no
            // DoListMerger pass, so entries with the same code stay separate.
            return list;
        }else{
            // 需要删除此目录下每bundle下的文件
            FileUtil.del(doSelfDescribedYamlPath+File.separator+"tmp");

            // optimalBundleCode is passed straight to DoListMerger together with the filtered
            // list; this method does not check it.
            DoListMerger doListMerger = new DoListMerger();
            doListMerger.merge(optimalBundleCode,list);
            List<DoSelfDescribedYaml<IDtoAttribute>> doSelfDescribedList = doListMerger.fetch();

            return doSelfDescribedList;
        }
    }

    /**
     * 删除临时do文件
     */
    public void removeTmpYamlFile(){
        // doYaml临时文件
        String doYamlPath = PathFetcher.doSelfDescribedYamlPath(this.rootPath, this.projectName, this.doYamlOutPutModuleTag);
        FileUtil.del(doYamlPath+File.separator+"tmp");

        // This reads the result file, so it must run before deleteGenerationResult. Otherwise the
        // paths come from a new empty GenerationResult.
        GenerationResult generationResult = this.fetchGenerationResult();
        if(generationResult.getDependentPaths()!=null){
            for(String path:generationResult.getDependentPaths()){
                FileUtil.del(path);
            }
        }
    }
}
