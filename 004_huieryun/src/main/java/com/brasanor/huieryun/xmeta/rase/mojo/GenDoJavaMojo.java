/*
 * Maven goal gen-do-java, bound by default to generate-sources, picks a generator by module kind:
 * service modules get GenJava4Ver3, boot modules get GenJava4Ver5, and any other module gets none.
 */
package com.brasanor.huieryun.xmeta.rase.mojo;

import com.brasanor.huieryun.xmeta.mojo.AbstractMetaMojo;
import com.brasanor.huieryun.xmeta.mojo.filter.DefaultArtifactFilter;
import com.brasanor.huieryun.xmeta.mojo.util.ModuleUtils;
import com.brasanor.huieryun.xmeta.rase.mojo.impl.GenJava4Ver3;
import com.brasanor.huieryun.xmeta.rase.mojo.impl.GenJava4Ver5;

import java.io.IOException;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * 根据元数据YAML文件生成Java源码Mojo
 *
 */
@Mojo(name="gen-do-java", defaultPhase= LifecyclePhase.GENERATE_SOURCES,threadSafe=true)
public class GenDoJavaMojo extends AbstractMetaMojo {

  @Override
  protected void executeInner() throws IOException, DependencyResolutionRequiredException {

    // genDoJavaEnabled is inherited from the base mojo; when it is false the goal returns before
    // changing the project.
    if(!genDoJavaEnabled) {
      getLog().info("xmetaInfo: 代码插件不执行");
      return;
    }
    
    mavenProject.setArtifactFilter(new DefaultArtifactFilter(null, null).enableAll());

    if (ModuleUtils.isServiceModule(mavenProject)) {

      getLog().info("3.x版本代码工程插件执行...");
      IGenDoJava genJava = new GenJava4Ver3(projectCode, mavenProject, getLog());
      // Cleanup runs before execute, so sources of @RaseObject classes are deleted first;
      // dumpJavaSourceFile never overwrites an existing file.
      genJava.clearRaseObject();
      genJava.execute();
    } 
    else if (ModuleUtils.isBootModule(mavenProject)) {
      
      getLog().info("5.x版本代码工程插件执行...");
      IGenDoJava genJava = new GenJava4Ver5(projectCode, mavenProject, getLog());
      genJava.clearRaseObject();
      genJava.execute();
    }
    else {
      getLog().info("xmetaInfo: 非service、boot模块，代码插件不执行");
    }
  }
}
