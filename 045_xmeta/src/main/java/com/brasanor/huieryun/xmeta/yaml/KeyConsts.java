/*
 * Key names shared by the attribute-map readers, plus a helper that splits a rename expression.
 */
package com.brasanor.huieryun.xmeta.yaml;

public interface KeyConsts {
    String ALLOW_EMPTY = "allowEmpty";

    String CLAZZ = "clazz";

    String CODE = "code";

    String DEF_VAL = "defVal";

    String ATTR = "attr";

    String COLUMN = "column";

    String COLUMN_TYPE = "columnType";

    String ANNOTATIONS = "annotations";

    String EXCLUDES = "excludes";

    String INCLUDES = "includes";

    String NAME = "name";

    String TYPE = "type";

    String REMARK = "remark";

    String DESCR = "descr";

    String ARRAY = "Array";

    String BIZ_FEATURES = "bizFeatures";

    String RENAME = "->";

    /**
     * Splits at the first "->" and trims both halves: "amount -> total" gives {amount, total}.
     * With no "->", or one at index 0 such as "->x", the input is returned twice, untrimmed.
     */
    static String[] rename(String attr) {
        int index = attr.indexOf(KeyConsts.RENAME);
        String from = attr;
        String to = attr;
        if (index > 0) {
            from = attr.substring(0, index).trim();
            to = attr.substring(index + KeyConsts.RENAME.length()).trim();
        }

        return new String[] { from, to };
    }
}
