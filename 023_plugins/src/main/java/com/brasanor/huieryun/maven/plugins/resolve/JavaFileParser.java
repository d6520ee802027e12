/*
 * Scans a source tree for classes annotated with CubePropertyExtension, gathers their fields as
 * property definitions, and passes each target class named in that annotation to a callback
 * supplied by the caller. process indexes the loaded classes by binary name, then walks the
 * directory depth-first. Each .java file is parsed, and its imports become both a map from simple
 * name to package and a set of import statements. Each annotated top-level class yields one
 * property set. singleResolve turns every class literal in the annotation into a package and
 * binary name and looks it up in the index. On a hit it calls the callback with the class, the
 * imports and a copy of the properties.
 */
package com.brasanor.huieryun.maven.plugins.resolve;

import com.brasanor.huieryun.maven.plugins.annotations.CubePropertyExtension;
import com.brasanor.huieryun.maven.plugins.definition.AnnotationDefinition;
import com.brasanor.huieryun.maven.plugins.definition.ExtensionDefinition;
import com.brasanor.huieryun.maven.plugins.definition.PropertyDefinition;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.CharLiteralExpr;
import com.github.javaparser.ast.expr.ClassExpr;
import com.github.javaparser.ast.expr.DoubleLiteralExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.LongLiteralExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.symbolsolver.JavaSymbolSolver;
import com.github.javaparser.symbolsolver.model.resolution.TypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.CombinedTypeSolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaFileParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaFileParser.class);

    /**
     * Root of the source tree that process walks.
     */
    private File sourceDir;
    /**
     * Receives each matched class, with its extension imports and properties, plus the definition
     * map shared across the whole run.
     */
    private BiFunction<OriginClassInfo, Map<String, ExtensionDefinition>, Void> resolveOriginClass;

    public JavaFileParser(File sourceDir, BiFunction<OriginClassInfo, Map<String, ExtensionDefinition>, Void> resolveOriginClass) {
        this.sourceDir = sourceDir;
        this.resolveOriginClass = resolveOriginClass;
    }

    /**
     * Keys classes by Class.getName, so nested classes appear as Outer$Inner, the same form
     * singleResolve builds. Null entries are skipped. Any exception from the walk, such as a parse
     * error or a cast failure in one file, ends the whole walk and is only logged, so files not
     * yet visited are not processed.
     */
    public void process(Map<String, ExtensionDefinition> extensionDefinitionMap, Set<Class<?>> jarClassSet) {
        try {
            Map<String, Class<?>> jarClassMap = new HashMap<>();
            for (Class<?> jarClass : jarClassSet) {
                if(jarClass == null) {
                    continue;
                }
                jarClassMap.put(jarClass.getName(), jarClass);
            }
            recursionFile(jarClassMap, extensionDefinitionMap, sourceDir);
        } catch (Exception exception) {
            LOGGER.error("读取源码信息异常", exception);
        }
    }

    /**
     * On every call, installs a symbol solver into JavaParser's shared static configuration, built
     * on a CombinedTypeSolver with no child solvers. This changes the setting for every other
     * static parse in the JVM, then the file is parsed.
     */
    public static CompilationUnit parser(File javaFile) throws FileNotFoundException {
        TypeSolver typeSolver = new CombinedTypeSolver();
        JavaSymbolSolver symbolSolver = new JavaSymbolSolver(typeSolver);
        JavaParser.getStaticConfiguration().setSymbolResolver(symbolSolver);
        return JavaParser.parse(javaFile);
    }

    /**
     * Depth-first walk. A null from listFiles ends that branch silently, and files whose names do
     * not end in .java are ignored.
     */
    private void recursionFile(Map<String, Class<?>> jarClassMap, Map<String, ExtensionDefinition> extensionDefinitionMap, File file) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files == null) {
                return;
            }
            for (File child : files) {
                recursionFile(jarClassMap, extensionDefinitionMap, child);
            }
        } else if (file.getName().endsWith(".java")) {
            resolveJavaFile(jarClassMap, extensionDefinitionMap, file);
        }
    }

    /**
     * Only direct children of the compilation unit are checked, so annotated nested classes are
     * not picked up. The import set and package map are built once per file and shared by every
     * annotated class in it, while each class gets its own property set.
     */
    private void resolveJavaFile(Map<String, Class<?>> jarClassMap, Map<String, ExtensionDefinition> extensionDefinitionMap, File file) throws IOException {
        CompilationUnit compilationUnit = parser(file);
        NodeList<ImportDeclaration> imports = compilationUnit.getImports();
        Set<String> importList = new HashSet<>();
        Map<String, String> className2PackageName = readImportList(imports, importList);

        for (Node childNode : compilationUnit.getChildNodes()) {
            if(childNode instanceof ClassOrInterfaceDeclaration) {
                ClassOrInterfaceDeclaration classOrInterfaceDeclaration = (ClassOrInterfaceDeclaration) childNode;
                Optional<AnnotationExpr> annotationByClass = classOrInterfaceDeclaration.getAnnotationByClass(CubePropertyExtension.class);
                if (annotationByClass == null || !annotationByClass.isPresent()) {
                    continue;
                }
                Set<PropertyDefinition> properties = new HashSet<>();
                readFields(compilationUnit, classOrInterfaceDeclaration, properties);
                readOriginalClass(jarClassMap, extensionDefinitionMap, importList, className2PackageName, annotationByClass, properties);
            }
        }
    }

    private void readOriginalClass(Map<String, Class<?>> jarClassMap, Map<String, ExtensionDefinition> extensionDefinitionMap, Set<String> importList, Map<String, String> className2PackageName, Optional<AnnotationExpr> annotationByClass, Set<PropertyDefinition> properties) {
        AnnotationExpr annotationExpr = annotationByClass.get();

        for (Node node : annotationExpr.getChildNodes()) {
            if (node instanceof MemberValuePair) {
                MemberValuePair memberValuePair = (MemberValuePair) node;
                Expression value = memberValuePair.getValue();
                if (value instanceof ArrayInitializerExpr) {
                    ArrayInitializerExpr arrayInitializerExpr = (ArrayInitializerExpr) value;
                    NodeList<Expression> values = arrayInitializerExpr.getValues();
                    for (Expression arrayInitializerExprValue : values) {
                        ClassExpr classExpr = (ClassExpr) arrayInitializerExprValue;
                        singleResolve(jarClassMap, extensionDefinitionMap, importList, className2PackageName, properties, classExpr);
                    }
                } else if(value instanceof ClassExpr) {
                    ClassExpr classExpr = (ClassExpr) value;
                    singleResolve(jarClassMap, extensionDefinitionMap, importList, className2PackageName, properties, classExpr);
                }
            }
        }
    }

    /**
     * The properties are copied into a new set for each target, but every target in the file gets
     * the same import set object.
     */
    private void singleResolve(Map<String, Class<?>> jarClassMap, Map<String, ExtensionDefinition> extensionDefinitionMap, Set<String> importList, Map<String, String> className2PackageName, Set<PropertyDefinition> properties, ClassExpr classExpr) {
        ClassOrInterfaceType type = (ClassOrInterfaceType) classExpr.getType();

        ExtensionDefinition extensionDefinition = new ExtensionDefinition();
        extensionDefinition.setProperties(new HashSet<>());
        if (properties != null) {
            for (PropertyDefinition property : properties) {
                extensionDefinition.getProperties().add(property);
            }
        }
        extensionDefinition.setImports(importList);

        // nested types are addressed by their binary name (Outer$Inner)
        String name = type.toString().replace(".", "$");
        // The first segment of the written type, e.g. Outer for Outer.Inner, is the simple name an
        // import would have declared.
        String toFetchPkgTypeName = type.toString().split("\\.")[0];

        extensionDefinition.setName(name);

        // With an import of a.b.Outer, the type Outer.Inner resolves to package a.b and name
        // Outer$Inner without any search.
        String pkgName = className2PackageName.get(toFetchPkgTypeName);
        if (pkgName == null) {
            // not imported: same package as this file, or written fully qualified
            pkgName = classExpr.findCompilationUnit().flatMap(CompilationUnit::getPackageDeclaration)
                    .map(PackageDeclaration::getNameAsString).orElse("");
            String typeName = type.toString();
            // Moves the split between package and name one dot to the right until the index
            // contains the candidate. For com.x.Foo written in package p: p.com$x$Foo misses,
            // giving com and x$Foo; that misses, giving com.x and Foo; no dot remains, so
            // com.x.Foo is used without being checked here. A type with no dot keeps the file's
            // package.
            for (int i = typeName.indexOf('.'); i > 0 && !jarClassMap.containsKey(pkgName + "." + name); i = typeName.indexOf('.', i + 1)) {
                pkgName = typeName.substring(0, i);
                name = typeName.substring(i + 1).replace(".", "$");
            }
            // Replaces the name set above with the split the search ended on.
            extensionDefinition.setName(name);
        }
        extensionDefinition.setPkg(pkgName);

        String original = pkgName + "." + name;
        Class<?> originalClass = jarClassMap.get(original);

        // A miss is only logged, and the callback is not called for that target.
        if (originalClass == null) {
            LOGGER.error("原始类加载失败:" + original);
        } else {
            // The callback's return value is discarded, so any result comes only through its side
            // effects.
            resolveOriginClass.apply(new OriginClassInfo(originalClass, extensionDefinition.getImports(), extensionDefinition.getProperties()), extensionDefinitionMap);
        }
    }

    private void readFields(CompilationUnit compilationUnit, ClassOrInterfaceDeclaration classOrInterfaceDeclaration, Set<PropertyDefinition> properties) {
        for (BodyDeclaration<?> member : classOrInterfaceDeclaration.getMembers()) {
            if(member instanceof FieldDeclaration) {
                PropertyDefinition propertyDefinition = new PropertyDefinition();
                Set<AnnotationDefinition> propertyAnnotations = new HashSet<>();
                FieldDeclaration fieldDeclaration = (FieldDeclaration) member;
                // Only the first variable of a declaration is read, so int a, b; contributes a
                // alone.
                VariableDeclarator variableDeclarator = fieldDeclaration.getVariables().get(0);

                String propertyName = variableDeclarator.getName().getIdentifier();
                propertyDefinition.setName(propertyName);
                // Type and default value are kept as source text, e.g. List<String> and new
                // ArrayList<>(), and are not resolved.
                propertyDefinition.setType(variableDeclarator.getType().toString());
                if(variableDeclarator.getInitializer().isPresent()) {
                    propertyDefinition.setDefaultValue(variableDeclarator.getInitializer().get().toString());
                }

                // Requires a package declaration, or get throws NoSuchElementException. The class
                // name recorded is the file's first top-level type, whichever class declares the
                // field.
                propertyDefinition.setExtSourceClzName(compilationUnit.getPackageDeclaration().get().getNameAsString() + "." + compilationUnit.getTypes().get(0).getName());

                NodeList<AnnotationExpr> annotations = fieldDeclaration.getAnnotations();
                readAnnotations4Field(propertyAnnotations, annotations);
                propertyDefinition.setAnnotations(propertyAnnotations);

                properties.add(propertyDefinition);
            }
        }
    }

    /**
     * Only name=value annotations are recorded; marker and single-member annotations are skipped.
     * The annotation name is kept as written, simple or qualified.
     */
    private void readAnnotations4Field(Set<AnnotationDefinition> propertyAnnotations, NodeList<AnnotationExpr> annotations) {
        for (AnnotationExpr annotation : annotations) {
            if(annotation instanceof NormalAnnotationExpr) {
                NormalAnnotationExpr normalAnnotationExpr = (NormalAnnotationExpr) annotation;
                AnnotationDefinition annotationDefinition = new AnnotationDefinition();
                annotationDefinition.setName(normalAnnotationExpr.getNameAsString());

                Map<String, Object> memberValues = new HashMap<>();

                NodeList<MemberValuePair> pairs = normalAnnotationExpr.getPairs();
                for (MemberValuePair pair : pairs) {
                    // Only plain literals are captured. Enum constants, class literals, arrays and
                    // negatives such as -1, which parse as unary expressions, are left out of the
                    // map.
                    Expression value = pair.getValue();
                    if(value instanceof StringLiteralExpr) {
                        memberValues.put(pair.getNameAsString(), ((StringLiteralExpr) value).getValue());
                    } else if(value instanceof IntegerLiteralExpr) {
                        memberValues.put(pair.getNameAsString(), ((IntegerLiteralExpr) value).asInt());
                    } else if(value instanceof DoubleLiteralExpr) {
                        memberValues.put(pair.getNameAsString(), ((DoubleLiteralExpr) value).asDouble());
                    } else if(value instanceof CharLiteralExpr) {
                        memberValues.put(pair.getNameAsString(), ((CharLiteralExpr) value).asChar());
                    } else if(value instanceof LongLiteralExpr) {
                        memberValues.put(pair.getNameAsString(), ((LongLiteralExpr) value).asLong());
                    } else if(value instanceof BooleanLiteralExpr) {
                        memberValues.put(pair.getNameAsString(), ((BooleanLiteralExpr) value).getValue());
                    }
                }
                annotationDefinition.setMemberValues(memberValues);

                propertyAnnotations.add(annotationDefinition);
            }
        }
    }

    /**
     * Splits each import on dots, so a.b.C maps C to a.b. A wildcard a.b.* arrives as a.b, so b
     * maps to a, and a static import a.B.m maps m to a.B. A later import with the same last
     * segment replaces the earlier one.
     */
    private Map<String, String> readImportList(NodeList<ImportDeclaration> imports, Set<String> importList) {
        Map<String, String> className2PackageName = new HashMap<>();
        for (ImportDeclaration importItem : imports) {
            String nameAsString = importItem.getNameAsString();
            String[] split = nameAsString.split("\\.");
            StringBuilder packageName = new StringBuilder();
            String className = split[split.length - 1];
            packageName.append(split[0]);
            for (int i = 1; i < split.length - 1; i++) {
                packageName.append(".").append(split[i]);
            }

            className2PackageName.put(className, packageName.toString());
            // The statement is rebuilt from the name alone, so static and wildcard markers are not
            // kept.
            importList.add("import " + nameAsString + ";");
        }
        return className2PackageName;
    }

}
