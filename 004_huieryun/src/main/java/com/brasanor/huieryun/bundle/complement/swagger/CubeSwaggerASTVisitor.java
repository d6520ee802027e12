/*
 * Collects, from one parsed source file, the Swagger annotation text to add to a class that is
 * marked with XmetaObject and has no ApiModel yet. For such a class, its Javadoc description
 * becomes the ApiModel members, and each field's Javadoc description becomes ApiModelProperty
 * text. The results are stored in the instance, for the caller to read through the getters after
 * the visit. A missing class or field comment raises a RuntimeException.
 */
package com.brasanor.huieryun.bundle.complement.swagger;

import com.brasanor.huieryun.meta.annotation.XmetaObject;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.visitor.ModifierVisitor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 从类和字段的javadoc注释中收集需要补充的swagger注解信息
 */
public class CubeSwaggerASTVisitor<A> extends ModifierVisitor<A> {

	/**
	 * Stays false, and the two maps stay null, unless some visited class qualifies.
	 */
	private boolean doAppend = false;
	private Map<String, String> apiModelValueMembers;
	private Map<String, String> fieldComments;

	@Override
    public Node visit(ClassOrInterfaceDeclaration n, A arg) {
		// Annotations are matched by the last segment of their name, so both the simple and the
		// fully qualified spelling count.
		boolean hasCubeDtoAnnotation = false;
		boolean hasApiModelAnnotation = false;
		for (AnnotationExpr ann : n.getAnnotations()) {
			if (XmetaObject.class.getSimpleName().equals(ann.getName().getIdentifier())) {
				hasCubeDtoAnnotation = true;
			}
			if (ApiModel.class.getSimpleName().equals(ann.getName().getIdentifier())) {
				hasApiModelAnnotation = true;
			}
		}
		if (hasCubeDtoAnnotation && !hasApiModelAnnotation) {
			this.doAppend = true;

			this.apiModelValueMembers = parsedApiModel(n);
			this.fieldComments = parseField(n);
		}
		// Returning the node without calling the superclass leaves nested types and members
		// unvisited; if a unit holds several qualifying classes, the maps of the last one are
		// kept.
		return n;
	}

	private Map<String, String> parseField(ClassOrInterfaceDeclaration n) {
		Map<String, String> fieldComments = new HashMap<>(); 
		// Fields that already carry ApiModelProperty are skipped; the map is keyed by field name.
		for (BodyDeclaration<?> member : n.getMembers()) {
			if (member instanceof FieldDeclaration) {
				Pair<String, String> item = parseApiModelProperty4field((FieldDeclaration) member);
				if (item != null) {
					fieldComments.put(item.getLeft(), item.getRight());
				}
			}
		}
		return fieldComments;
	}

	private Pair<String, String> parseApiModelProperty4field(FieldDeclaration fieldDeclaration) {
		Class<ApiModelProperty> annotationClazz = ApiModelProperty.class;
		for (AnnotationExpr annotation : fieldDeclaration.getAnnotations()) {
			if (annotationClazz.getCanonicalName().equals(annotation.getNameAsString())
					|| annotationClazz.getSimpleName().equals(annotation.getNameAsString())) {
				return null;
			}
		}
		Optional<Comment> comment = fieldDeclaration.getComment();
		if (!comment.isPresent()) {
			throw new RuntimeException("缺少属性的注释:" + fieldDeclaration.getVariable(0).getNameAsString());
		}
		// Only the Javadoc description is taken, so block tags such as @see are left out.
		String commentContent = comment.get().asJavadocComment().parse().getDescription().toText();
		// Only the first variable is named, so for int a, b the entry is for a alone.
		String fieldName = fieldDeclaration.getVariable(0).getName().getIdentifier();
		return Pair.of(fieldName, commentContent);
	}

	private Map<String, String> parsedApiModel(ClassOrInterfaceDeclaration n) {
		Optional<Comment> comment = n.getComment();
		if (!comment.isPresent()) {
			throw new RuntimeException("缺少类注释:" + n.getNameAsString());
		}
		String commentContent = comment.get().asJavadocComment().parse().getDescription().toText();
		// Splits the description at its first line break into at most two parts. User info
		// followed by a line Name and role gives value User info and description Name and role.
		// The LinkedHashMap keeps value ahead of description.
		String[] split = StringUtils.split(commentContent, "\n", 2);
		Map<String, String> apiModelValueMembers = new LinkedHashMap<>();
		apiModelValueMembers.put("value", split[0]);
		if (split.length > 1) {
			apiModelValueMembers.put("description", split[1]);
		}
		return apiModelValueMembers;
	}

	
	public boolean isDoAppend() {
		return doAppend;
	}

	public Map<String, String> getApiModelValueMembers() {
		return apiModelValueMembers;
	}

	public Map<String, String> getFieldComments() {
		return fieldComments;
	}

	
}
