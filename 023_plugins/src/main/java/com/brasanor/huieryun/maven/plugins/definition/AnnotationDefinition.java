/*
 * Records one annotation for generated code: its name and its members, each turned from a plain
 * Java value into a Value entry ready to be written out. setMemberValues filters entries through
 * accept, keeps Boolean members only in the flag, wraps string-like and Character values in quote
 * marks around StringUtil.escape output, and stores accepted numbers unchanged. Equality and
 * hashing read only the name, so a set holds at most one definition per annotation name.
 */
package com.brasanor.huieryun.maven.plugins.definition;

import com.brasanor.huieryun.maven.plugins.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationDefinition {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnnotationDefinition.class);

    private String name;
    private Map<String, Value> memberValues;

    /**
     * One member value: value holds the text or number to write, while a Boolean member is carried
     * only in myBoolean with value left null.
     */
    public static class Value {
        Object value;
        boolean myBoolean;

        public Value() {
        }

        public Value(Object value, boolean myBoolean) {
            this.value = value;
            this.myBoolean = myBoolean;
        }

        public Object getValue() {
            return value;
        }

        public Value setValue(Object value) {
            this.value = value;
            return this;
        }

        public boolean isMyBoolean() {
            return myBoolean;
        }

        public Value setMyBoolean(boolean myBoolean) {
            this.myBoolean = myBoolean;
            return this;
        }
    }

    public String getName() {
        return name;
    }

    public AnnotationDefinition setName(String name) {
        this.name = name;
        return this;
    }

    public Map<String, Value> getMemberValues() {
        return memberValues;
    }

    /**
     * Each call replaces the whole map with a fresh HashMap, and the argument must be non-null.
     * For example, "abc" becomes a Value whose text is the quoted result of
     * StringUtil.escape("abc"), Boolean.TRUE becomes Value(null, true), and Integer 5 is kept as 5
     * with the flag false.
     */
    public AnnotationDefinition setMemberValues(Map<String, Object> memberValues) {
        this.memberValues = new HashMap<>();
        Set<Map.Entry<String, Object>> entries = memberValues.entrySet();

        for (Map.Entry<String, Object> entry : entries) {
            Object value = entry.getValue();
            if (accept(value)) {
                if (value instanceof Boolean) {
                    this.memberValues.put(entry.getKey(), new Value(null, (Boolean) value));
                } else if (value instanceof String || value instanceof StringBuilder || value instanceof StringBuffer) {
                    this.memberValues.put(entry.getKey(), new Value("\"" + StringUtil.escape(String.valueOf(value)) + "\"", false));
                } else if (value instanceof Character) {
                    this.memberValues.put(entry.getKey(), new Value("'" + StringUtil.escape((Character) value) + "'", false));
                } else {
                    this.memberValues.put(entry.getKey(), new Value(value, false));
                }
            } else {
                // Rejected values, null included, are only logged, so the member is left out of
                // the map and the call does not fail.
                LOGGER.warn("暂时不支持该类型[{}]值的注解项[{}]", entry.getValue(), entry.getKey());
            }
        }

        return this;
    }

    /**
     * Accepts the boxed primitive types and the three character-sequence types handled in
     * setMemberValues; null, enums, arrays, classes and nested annotations all return false.
     */
    public boolean accept(Object value) {
        if (value instanceof String || value instanceof StringBuilder || value instanceof StringBuffer) {
            return true;
        } else if (value instanceof Long) {
            return true;
        } else if (value instanceof Double) {
            return true;
        } else if (value instanceof Float) {
            return true;
        } else if (value instanceof Character) {
            return true;
        } else if (value instanceof Integer) {
            return true;
        } else if (value instanceof Short) {
            return true;
        } else if (value instanceof Byte) {
            return true;
        } else if (value instanceof Boolean) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnnotationDefinition that = (AnnotationDefinition) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
