/*
 * Adds Swagger annotations to compiled classes, taking their text from Javadoc, and runs at the
 * process-classes phase, when the class files already exist. Source files that mention XmetaObject
 * are parsed and visited with CubeSwaggerASTVisitor. For each qualifying class, the compiled class
 * is loaded with javassist, given ApiModel on the class and ApiModelProperty on each commented
 * field, and written back over its class file in the output directory.
 */
package com.brasanor.huieryun.bundle.complement.swagger;

import com.brasanor.huieryun.bundle.AbstractCubeMojo;
import com.brasanor.huieryun.bundle.complement.conf.AppendUtil;
import com.brasanor.huieryun.meta.annotation.XmetaObject;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.StringMemberValue;

import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * 对swagger进行补充
 */
@Mojo(name = "genSwaggerAnnotationFromJavaDocMojo", requiresDependencyResolution = ResolutionScope.COMPILE,
		defaultPhase = LifecyclePhase.PROCESS_CLASSES)
public class GenSwaggerAnnotationFromJavaDocMojo extends AbstractCubeMojo {


    @Override
    protected void executeComplement() throws Exception {
		ClassPool pool = ClassPool.getDefault();
		// Putting the output directory first makes the pool load this module's freshly compiled
		// classes ahead of any other copy on its path.
		pool.insertClassPath(this.getOutputDirectory());

		Set<File> sourceCodeFilesWithCubeDto = scanFilesWithAnnotation(XmetaObject.class);
		for (File file : sourceCodeFilesWithCubeDto){
			modifyClassWithAnnotation(file, pool);
		}
	}

	private void modifyClassWithAnnotation(File sourceCodeFile, ClassPool pool) throws IOException, NotFoundException, CannotCompileException {
		CompilationUnit unit = JavaParser.parse(sourceCodeFile);

		CubeSwaggerASTVisitor<Object> cubeSwaggerASTVisitor = new CubeSwaggerASTVisitor<>();
		cubeSwaggerASTVisitor.visit(unit, null);

		if (cubeSwaggerASTVisitor.isDoAppend()) {
			// The class is looked up by the unit's package and type name, so the compiled class
			// must be on the pool's path; otherwise the lookup fails as a RuntimeException.
			CtClass ctClass = AppendUtil.fetchCtClass4CompilationUnit(pool, unit);

			ctClass = appendApiModel(cubeSwaggerASTVisitor, ctClass);

			ctClass = appendApiModelProperty(cubeSwaggerASTVisitor, ctClass);

			// Both edits are applied to the same CtClass before this single write, which replaces
			// the existing class file.
			ctClass.writeFile(this.getOutputDirectory());

		}

	}

	private CtClass appendApiModelProperty(CubeSwaggerASTVisitor<Object> cubeSwaggerASTVisitor, CtClass ctClass) throws NotFoundException {
		ConstPool constpool = ctClass.getClassFile().getConstPool();

		for (Map.Entry<String, String> entry : cubeSwaggerASTVisitor.getFieldComments().entrySet()) {
			// Field names come from the source, so a field absent from the compiled class makes
			// getField throw NotFoundException.
			CtField field = ctClass.getField(entry.getKey());

			Annotation apiModelPropertyAnnotation = new Annotation(ApiModelProperty.class.getCanonicalName(), constpool);
			apiModelPropertyAnnotation.addMemberValue("value", new StringMemberValue(entry.getValue(), constpool));

			// 合入字段已有的注解，不替换
			AnnotationsAttribute fieldAttr = (AnnotationsAttribute) field.getFieldInfo().getAttribute(AnnotationsAttribute.visibleTag);
			if (fieldAttr == null) {
				fieldAttr = new AnnotationsAttribute(constpool, AnnotationsAttribute.visibleTag);
			}
			fieldAttr.addAnnotation(apiModelPropertyAnnotation);
			// 添加注解
			field.getFieldInfo().addAttribute(fieldAttr);
		}
		return ctClass;
	}

	private CtClass appendApiModel(CubeSwaggerASTVisitor<Object> cubeSwaggerASTVisitor, CtClass ctClass) {
		//获取到类的信息文件对象
		ClassFile ccFile = ctClass.getClassFile();
		//获取到常量池
		ConstPool constpool = ctClass.getClassFile().getConstPool();

		//定义注解的属性
		// 合入类已有的注解（如@XmetaObject），不替换
		AnnotationsAttribute attr = (AnnotationsAttribute) ccFile.getAttribute(AnnotationsAttribute.visibleTag);
		if (attr == null) {
			attr = new AnnotationsAttribute(constpool, AnnotationsAttribute.visibleTag);
		}
		// 注解类
		Annotation apiModelAnnotation = new Annotation(ApiModel.class.getCanonicalName(), constpool);
		// Members arrive as value then description, in the order kept by the visitor's
		// LinkedHashMap, and each is stored as a string member.
		for (Map.Entry<String, String> entry : cubeSwaggerASTVisitor.getApiModelValueMembers().entrySet()) {
			apiModelAnnotation.addMemberValue(entry.getKey(), new StringMemberValue(entry.getValue(), constpool));
			attr.addAnnotation(apiModelAnnotation);
		}
		// Adding the attribute replaces any attribute of the same kind on the class file, which is
		// why the existing one was fetched and extended first.
		ccFile.addAttribute(attr);

		return ctClass;
	}


}
