/*
 * Maven goal, bound by default to prepare-package, that writes version numbers into a charts
 * folder before packaging. replaceChart picks the charts directory from the parent or the current
 * project. It builds a chart version from the current time plus the Maven version, then rewrites
 * Chart.yaml and yxinstall/install.yaml by loading them with SnakeYAML and dumping them in block
 * style. For install.yaml it also rebuilds the bundles list from the existing entries and from the
 * project's bundle service dependencies, whose names are shortened by cutSuffix. A missing folder
 * or file is logged and skipped; executeComplement turns any other failure into a warning.
 */
package com.brasanor.huieryun.bundle.pkg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brasanor.huieryun.bundle.AbstractCubeMojo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.model.Dependency;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@Mojo(name = "chart-replace", defaultPhase = LifecyclePhase.PREPARE_PACKAGE)
public class ChartReplaceMojo extends AbstractCubeMojo {

    /**
     * Current Maven project; its parent, version and dependencies drive every decision in
     * replaceChart.
     */
    @Parameter(defaultValue = "${project}")
    public MavenProject project;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd-HHmmss");

    @Override
    protected void executeComplement() throws IOException {

        // Catching every exception here means a bad chart file never fails the build; it only logs
        // a warning, and any file the loop has not reached yet stays unchanged.
        try {
            replaceChart();
        } catch (Exception e) {
            getLog().warn(e);
        }
    }

    private void replaceChart() throws IOException {

        String chartsDir = "";
        //如果有父工程 则 ../charts/${父工程名}
        MavenProject parent = project.getParent();
        // A child module whose name contains its parent's artifactId uses the parent's charts
        // folder, named after the parent. For example, parent artifactId 'shop' and module name
        // 'shop-service' resolve to <parent dir>/charts/<parent name>; otherwise the folder is
        // under getBasedir() and named after this project.
        if(parent!=null && project.getName().contains(parent.getArtifactId())){
            chartsDir = parent.getBasedir().getAbsolutePath() + File.separator + "charts" + File.separator + parent.getName();
        }else {
            //否则 ../charts/${当前项目名}
            chartsDir = getBasedir().getAbsolutePath() + File.separator + "charts" + File.separator+project.getName();
        }

        File charDirFolder = new File(chartsDir);
        // Without a charts directory the goal does nothing, so projects without charts build
        // normally.
        if (!charDirFolder.exists() || !charDirFolder.isDirectory()) {//chart目录不存在
            getLog().info("没有charts目录" + chartsDir + "，忽略");
            return;
        }


        String mavenVersion = project.getVersion();
        // Formats the current time as yyyy.MM.dd-HHmmss, then drops any zero that follows a dot,
        // so a segment '.07' becomes '.7' while '.10' is untouched. The Maven version is appended
        // after this replacement, so its own '.0' parts are kept.
        String chartVersion = dateFormat.format(new Date()).replaceAll("\\.0", "\\.")
                + "-" + mavenVersion;

        // Only these two files, relative to the charts directory, are rewritten.
        String targetFiles[] = new String[]{"Chart.yaml","yxinstall" + File.separator + "install.yaml"};
        for(String targetFile : targetFiles){

            //目标文件 ${chartsDir}/${targetFile}
            targetFile = chartsDir + File.separator + targetFile;

            File file = new File(targetFile);
            if(!file.exists()){
                getLog().info("跳过不存在的文件：" + targetFile);
                continue;
            }
            Yaml yaml = new Yaml();
            InputStream in = new FileInputStream(file);
            Map<String, Object> installYamlMap = yaml.load(in);
            // Only top-level keys are examined. A key whose name contains 'version'
            // (case-insensitive) and whose value holds a placeholder gets '{{chartVersion}}'
            // replaced by the time-based version and '{{appVersion}}' by the Maven version.
            for(String key : installYamlMap.keySet()){
                if(key.toLowerCase().contains("version") && installYamlMap.get(key) != null){
                    // Removing 'null' and '=' lets the check also match a placeholder that YAML
                    // read as a nested map, whose text form contains those pieces.
                    String v = installYamlMap.get(key).toString().replaceAll("null","").replaceAll("=","");
                    if (v.contains("{{chartVersion}}")) {
                        installYamlMap.put(key,chartVersion);
                    }
                    if (v.contains("{{appVersion}}")) {
                        installYamlMap.put(key,mavenVersion);
                    }
                }
            }
            // Chart.yaml always gets both versions set, whether or not it held placeholders.
            if(targetFile.endsWith("Chart.yaml")){
                installYamlMap.put("version",chartVersion);
                installYamlMap.put("appVersion",mavenVersion);
            }
            // install.yaml always gets the Maven version; its bundles list is merged with the
            // bundle dependencies only when the project has any dependencies.
            if(targetFile.endsWith("install.yaml")){
                installYamlMap.put("version",mavenVersion);
                List<Dependency> dependencies = project.getDependencies();
                if(dependencies != null && dependencies.size() > 0){
                    Map<String,String> bundleDependencyMap = new HashMap<>();
                    // Existing bundle entries are read first into a name-to-version map. Each
                    // entry needs both name and version, or the resulting exception aborts the
                    // whole run.
                    Object o1 = installYamlMap.get("bundles");
                    if(o1 != null){
                        JSONArray bundles = (JSONArray) JSONObject.toJSON(installYamlMap.get("bundles"));
                        if(bundles != null){
                            bundles.forEach(jsonObject1 -> {
                                JSONObject j = (JSONObject) jsonObject1;
                                bundleDependencyMap.put(j.get("name").toString(),j.get("version").toString());
                            });
                        }
                    }
                    for(Dependency dependency : dependencies){
                        String artifactId = dependency.getArtifactId();
                        // Only dependencies whose artifactId starts with 'bundle' and ends with
                        // 'service' count, and one whose shortened name equals the parent's
                        // artifactId is skipped. Example: group 'g' with artifactId
                        // 'bundle-order-service' is cut to 'bundle-order-' and named 'g_order-'.
                        if(artifactId.startsWith("bundle") && artifactId.endsWith("service")){
                            String artifactIdWithoutPrefix = cutSuffix(dependency.getArtifactId());
                            if(parent!=null && artifactIdWithoutPrefix.equals(parent.getArtifactId())){
                                continue;
                            }
                            String bundleName = dependency.getGroupId() + "_" + artifactIdWithoutPrefix;
                            bundleName  = bundleName.replace("_bundle-","_");
                            // A dependency replaces any existing entry of the same name with its
                            // own version.
                            bundleDependencyMap.put(bundleName,dependency.getVersion());
                        }
                    }
                    // The list is rebuilt from a HashMap, so the original entry order is not kept;
                    // with no entries, the bundles key is left as loaded.
                    if(bundleDependencyMap.size()>0){
                        JSONArray bundles = new JSONArray();
                        for(String bundleName : bundleDependencyMap.keySet()){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name",bundleName);
                            jsonObject.put("version",bundleDependencyMap.get(bundleName));
                            bundles.add(jsonObject);
                        }
                        installYamlMap.put("bundles",bundles);
                    }
                }

            }
            // Block style writes nested maps and lists as indented lines rather than inline
            // braces.
            DumperOptions dumperOptions = new DumperOptions();
            dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            Yaml wyaml = new Yaml(dumperOptions);
            String s = wyaml.dump(installYamlMap);
            // Every occurrence of the text 'null' is stripped from the output, so null values are
            // written as empty values.
            s = s.replace("null","");
            // The file is overwritten in place with the dumped YAML; comments and layout from the
            // original file are not carried over.
            BufferedWriter out = new BufferedWriter(new FileWriter(targetFile));
            out.write(s);
            out.close();
        }
    }

    /**
     * Removes at most one trailing module suffix. 'stdeo' is tested before 'eo', so 'xstdeo'
     * becomes 'x' rather than 'xstd'. Names without a listed suffix are returned unchanged.
     */
    private String cutSuffix(String artifactId) {
        if(artifactId.endsWith("biz")){
            artifactId =  artifactId.substring(0,artifactId.length()-"biz".length());
        }else if(artifactId.endsWith("service")){
            artifactId =  artifactId.substring(0,artifactId.length()-"service".length());
        }else if (artifactId.endsWith("conf")){
            artifactId =  artifactId.substring(0,artifactId.length()-"conf".length());
        }else if (artifactId.endsWith("dao")){
            artifactId =  artifactId.substring(0,artifactId.length()-"dao".length());
        }else if (artifactId.endsWith("stdeo")){
            artifactId =  artifactId.substring(0,artifactId.length()-"stdeo".length());
        }else if (artifactId.endsWith("eo")){
            artifactId =  artifactId.substring(0,artifactId.length()-"eo".length());
        }
        return artifactId;
    }

    /**
     * Line-based placeholder replacement: replaces both placeholders on every line of a UTF-8 file
     * and writes the file back with '\n' line endings, including one after the last line.
     */
    private void replaceFile( File file, String appVersion, String chartVersion ) throws IOException {

        InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
        BufferedReader bufIn = new BufferedReader(isr);
        String content = "";
        String line = null;
        while( (line = bufIn.readLine()) !=null){
            line = line.replaceAll("\\{\\{chartVersion\\}\\}",chartVersion);
            line = line.replaceAll("\\{\\{appVersion\\}\\}",appVersion);
            content += line + "\n";
        }
        bufIn.close(); // 关闭读者

        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

        osw.write(content);
        osw.flush();
        osw.close();
    }

}
