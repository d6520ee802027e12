/*
 * Helpers over JavaParser syntax trees. They read field names, find fields and annotations by
 * name, list method parameter types and names, and turn a compilation unit or a simple type name
 * into a fully qualified name. Matching uses names as written in the source, and methods taking a
 * compilation unit look only at its first declared type. fetchClass builds its name with
 * compilationUnit2canonicalName and loads the class with Class.forName.
 */
package com.brasanor.huieryun.bundle.util;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class JavaparserUtil {


    public static VariableDeclarator readVariableDeclaratorFromField(FieldDeclaration fieldDeclaration) {
        VariableDeclarator variableDeclarator = null;
        // A declaration such as "int a, b;" has two declarators; only the first, a, is returned,
        // or null if none is found.
        for (Node childNode : fieldDeclaration.getChildNodes()) {
            if (childNode instanceof VariableDeclarator) {
                variableDeclarator = (VariableDeclarator) childNode;
                break;
            }
        }
        return variableDeclarator;
    }

    public static String readFieldName(FieldDeclaration fieldDeclaration) {
        VariableDeclarator declarator = JavaparserUtil.readVariableDeclaratorFromField(fieldDeclaration);
        return declarator.getName().getIdentifier();
    }

    /**
     * 根据compilationUnit获取class
     */
    public static Class<?> fetchClass(CompilationUnit compilationUnit) {

        String canonicalName = JavaparserUtil.compilationUnit2canonicalName(compilationUnit);

        try {
            // Class.forName(String) uses the loader of JavaparserUtil, so the class must be
            // reachable from it; a miss becomes a RuntimeException.
            return Class.forName(canonicalName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * class全名
     */
    public static String compilationUnit2canonicalName(CompilationUnit compilationUnit) {

        // Example: package com.a with first type B gives "com.a.B"; without a package declaration,
        // just "B". A unit with no types fails at get(0).
        TypeDeclaration<?> typeDeclaration = compilationUnit.getTypes().get(0);
        String classCanonicalName = typeDeclaration.getNameAsString();
        Optional<PackageDeclaration> packageDeclaration = compilationUnit.getPackageDeclaration();
        if (packageDeclaration.isPresent()) {
            String packageName = packageDeclaration.get().getNameAsString();
            classCanonicalName = packageName + "." + classCanonicalName;
        }
        return classCanonicalName;
    }

    /**
     * 找到类的指定field
     */
    public static FieldDeclaration findField(CompilationUnit parsedFeignClass, String fieldName) {
        FieldDeclaration targetFieldDeclaration = null;
        TypeDeclaration<?> typeDeclaration = parsedFeignClass.getType(0);
        NodeList<BodyDeclaration<?>> memberList = typeDeclaration.getMembers();
        // Only direct members of the first type are searched; the first field with that name wins,
        // and null is returned when none matches.
        for (BodyDeclaration<?> member : memberList) {
            if (member instanceof FieldDeclaration) {
                FieldDeclaration field = (FieldDeclaration) member;
                String curFieldName = JavaparserUtil.readFieldName(field);
                if (fieldName.equals(curFieldName)) {
                    targetFieldDeclaration = field;
                    break;
                }
            }
        }
        return targetFieldDeclaration;
    }


    /**
     * 查找类或者方法上的指定注解
     */
    public static AnnotationExpr findAnnotationExpr(BodyDeclaration declaration, Class cubeValueClass) {
        NodeList<AnnotationExpr> annotations = declaration.getAnnotations();
        for (AnnotationExpr annotation : annotations) {
            String annotationClassName = annotation.getNameAsString();
            // The name is compared as written, so for a class com.x.Foo both @Foo and @com.x.Foo
            // match; the first match is returned, or null.
            if (annotationClassName.equals(cubeValueClass.getSimpleName()) || annotationClassName.equals(cubeValueClass.getName())) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * 解析方法参数
     */
    public static List<String> extraParameterTypes(NodeList<Parameter> parameters) {
        List<String> parameterTypeNames = new ArrayList<>();
        if (parameters != null && !parameters.isEmpty()) {
            for (Parameter parameter : parameters) {
                // Type text is taken as written, without resolution, and only "String" is
                // expanded. For example, (String a, List<Long> b) gives ["java.lang.String",
                // "List<Long>"].
                String typeName = parameter.getType().asString();
                if (String.class.getSimpleName().equals(typeName)) {
                    typeName = String.class.getCanonicalName();
                }
                parameterTypeNames.add(typeName);
            }
        }
        return parameterTypeNames;
    }

    public static List<String> extraParameterNames(NodeList<Parameter> parameters) {
        List<String> parameterTypeNames = new ArrayList<>();
        if (parameters != null && !parameters.isEmpty()) {
            // Names are returned in declaration order; null or empty parameters give an empty
            // list.
            for (Parameter parameter : parameters) {
                String typeName = parameter.getNameAsString();
                parameterTypeNames.add(typeName);
            }
        }
        return parameterTypeNames;
    }


    public static String packCanonicalName(String typeName, CompilationUnit parsedFeignClass) {

        NodeList<ImportDeclaration> imports = parsedFeignClass.getImports();
        for (ImportDeclaration importDeclaration : imports) {
            String importName = importDeclaration.getNameAsString();
            // Example: typeName "OrderDto" with import com.x.dto.OrderDto returns
            // "com.x.dto.OrderDto", and the leading dot keeps "MyOrderDto" from matching. Wildcard
            // imports and same-package types are not resolved, so the name is returned unchanged.
            if (importName.endsWith("." + typeName)) {
                return importName;
            }
        }
        return typeName;
    }

}
