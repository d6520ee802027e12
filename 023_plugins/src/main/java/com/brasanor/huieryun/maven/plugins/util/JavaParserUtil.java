/*
 * Parses a Java source file with JavaParser and lists the names in its import declarations.
 * `parserFile` rethrows unchecked exceptions as they are and wraps checked ones in
 * `RuntimeException`, so callers need no throws clause. `getImports` keeps source order and drops
 * repeated names through a `LinkedHashSet`. Only the name is kept, so static and on-demand markers
 * are lost.
 */
package com.brasanor.huieryun.maven.plugins.util;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.NodeList;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class JavaParserUtil {

    public static CompilationUnit parserFile(File sourceCodeFile) {

        CompilationUnit cu;

        try {
            // parse the file
            cu = JavaParser.parse(sourceCodeFile);

        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return cu;
    }


    /**
     * 获取java文件导入的类
     */
    public static Set<String> getImports(CompilationUnit cu) {
        NodeList<ImportDeclaration> cuImports = cu.getImports();

        Set<String> imports = new LinkedHashSet<>(16);
        if (!cuImports.isEmpty()) {
            for (ImportDeclaration declaration:cuImports) {
                imports.add(declaration.getNameAsString());
            }
        }
        return imports;
    }
}
