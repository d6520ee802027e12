/*
 * Parses one Java source file with JavaParser and collects its documentation comments into a map.
 * getComments loads the file from a source root by package and file name, then walks each
 * top-level type declaration. getComment turns an optional comment node into trimmed text with one
 * leading asterisk removed, or into null when there is no comment. A type's comment is stored
 * under the package-qualified file name, and the comments of fields annotated with @Column are
 * stored under their variable names.
 */
package com.brasanor.huieryun.xmeta.tools;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.utils.SourceRoot;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Column;

public class JavaParserUtils {

    private static String getComment(Optional<Comment> optComment) {
        if (optComment.isPresent()) {
            Comment comment = optComment.get();
            String strComment = comment.getContent().trim();
            // Multi-line Javadoc content trims to something like "* User name", so dropping the
            // first asterisk gives "User name"; asterisks on later lines of the comment stay in
            // the text.
            if (strComment.startsWith("*")) {
                strComment = strComment.substring(1, strComment.length()).trim();
            }
            return strComment;
        }
        return null;
    }

    public static Map<String, String> getComments(String sourceDir, String packageName, String javaFileName) {
        Map<String, String> mapComments = new HashMap<>();
        SourceRoot sourceRoot = new SourceRoot(Paths.get(sourceDir));
        CompilationUnit cu = sourceRoot.parse(packageName, javaFileName + ".java");

        for (Iterator<TypeDeclaration<?>> it = cu.getTypes().iterator(); it.hasNext(); ) {
            TypeDeclaration<?> type = it.next();

            String strTypeComent = getComment(type.getComment());
            if (strTypeComent != null) {
                // Every type in the file writes to this same key, so when several types carry
                // comments the last one visited wins.
                mapComments.put(packageName + "." + javaFileName, strTypeComent);
            }
            List<FieldDeclaration> fieldDeclarations = type.getFields();
            for (FieldDeclaration fieldDeclaration : fieldDeclarations) {

                // Fields without @Column are skipped even if they carry a comment.
                if (fieldDeclaration.isAnnotationPresent(Column.class)) {
                    String strComment = getComment(fieldDeclaration.getComment());
                    if (strComment != null) {
                        List<String> varNames = fieldDeclaration.getVariables().stream()
                                .map(v -> v.getName().getId()).collect(Collectors.toList());
                        // A declaration such as "private String a, b;" gives the key "a, b". A
                        // field with the same name in another type of the file overwrites the
                        // earlier entry.
                        String fieldName = String.join(", ", varNames);
                        mapComments.put(fieldName, strComment);
                    }
                }
            }
        }
        return mapComments;
    }
}
