/*
 * Splits a name at its first terminator character into a short name and a description, which is
 * used to move long names into remarks.
 */
package com.brasanor.huieryun.xmeta.util;

import cn.hutool.core.lang.Pair;

import java.util.Collection;

public class NameUtil {

    public static Pair<String, String> splitAttrName(String value, Collection<Character> dtoAttributeNameTerminators) {
        StringBuilder attrName = new StringBuilder();
        StringBuilder attrDesc = new StringBuilder();
        boolean terminate = false;
        boolean collectDesc = false;
        for (char ch : value.toCharArray()) {
            if (!terminate) {
                for (Character dtoAttributeNameTerminator : dtoAttributeNameTerminators) {
                    if (dtoAttributeNameTerminator != null && ch == dtoAttributeNameTerminator) {
                        terminate = true;
                        break;
                    }
                }
            }
            // The first terminator is dropped, and every later character, terminators included,
            // goes to the description. With ':' as terminator, age:years:old gives (age,
            // years:old); null terminators are ignored.
            if (terminate) {
                if (collectDesc) {
                    attrDesc.append(ch);
                } else {
                    collectDesc = true;// 跳过分割符
                }
            } else {
                attrName.append(ch);
            }
        }

        return Pair.of(attrName.toString(), attrDesc.toString());
    }

    public static Pair<String, String> tranLongName2remark(String name, String remark, final Collection<Character> nameSplitters) {
        // Only names longer than 16 characters are split; the description is placed in front of
        // the old remark with a dot between them.
        if (name != null && name.length() > 16) {
            Pair<String, String> pair = splitAttrName(name, nameSplitters);
            name = pair.getKey();
            remark = pair.getValue() + "." + remark;
        }
        return Pair.of(name, remark);
    }

}
