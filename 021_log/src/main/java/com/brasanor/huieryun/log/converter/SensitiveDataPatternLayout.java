/*
 * A Logback layout that formats each event with the normal pattern and then masks values that
 * follow configured sensitive keys. It masks only events from the configured logger names, or from
 * any logger when no names are set. Both lists come from pipe-separated configuration properties.
 * Masking locates each value as in a key:value or key=value pair and keeps roughly the outer
 * thirds visible; on any exception the formatted but unmasked text is returned.
 */
package com.brasanor.huieryun.log.converter;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SensitiveDataPatternLayout extends PatternLayout {

    private static final Logger logger = LoggerFactory.getLogger(SensitiveDataPatternLayout.class);

    private Set<String> loggerNames = new LinkedHashSet<>();
    private Set<String> sensitiveKeys = new LinkedHashSet<>();

    public void setLoggerNamesProperty(String loggerNamesProperty) {
        // Only the first non-blank value is taken. For example, "a.Service|b.Dao" gives two names,
        // each matched exactly against the event's logger name; only the whole string is trimmed,
        // not each entry.
        if (loggerNames.size() == 0 && StringUtils.hasText(loggerNamesProperty)) {
            loggerNames = new LinkedHashSet<>(Arrays.asList(loggerNamesProperty.trim().split("\\|")));
        }
    }

    public void setKeysProperty(String keysProperty) {
        if (sensitiveKeys.size() == 0 && StringUtils.hasText(keysProperty)) {
            sensitiveKeys = new LinkedHashSet<>(Arrays.asList(keysProperty.trim().split("\\|")));
        }
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        String msg = super.doLayout(event);
        // With no keys there is no masking at all, whatever the logger names.
        if ((loggerNames.size() == 0 || loggerNames.contains(event.getLoggerName())) && sensitiveKeys.size() > 0) {
            try {
                return invokeMsg(msg);
            } catch (Exception e) {
                logger.error("脱敏异常,默认返回未脱敏的日志信息。异常原因 {}", e.getMessage());
                return msg;
            }
        }
        return msg;
    }

    public String invokeMsg(final String msg) {
        StringBuilder message = new StringBuilder(msg);
        int index = -1;
        int valueStart = -1;
        int valueEnd = -1;
        String maskStr;
        for (String key : sensitiveKeys) {
            index = -1;
            do {
                // Occurrences are searched in the original text while edits go to the builder. A
                // non-blank value keeps its length when masked, so offsets found in msg still
                // match positions in message.
                index = msg.indexOf(key, index + 1);
                if (index != -1) {
                    valueStart = getValueStartIndex(message, index + key.length());
                    valueEnd = getValueEndIndex(message, valueStart);

                    maskStr = desensitizeString(message.substring(valueStart, valueEnd));
                    message.replace(valueStart, valueEnd, maskStr);
                }
            } while (index != -1);
        }
        return message.toString();
    }

    /**
     * Returns the index just past the first ':' or '=' at or after the given position, and also
     * past a following '"'. Without a separator it returns the length, which gives an empty value.
     */
    protected int getValueStartIndex(StringBuilder msg, int valueStart) {
        while (valueStart < msg.length()) {
            char ch = msg.charAt(valueStart);
            valueStart++;
            if (':' == ch || '=' == ch) {
                // 跳过分隔符后，valueStart为需要脱敏部分的起始
                ch = msg.charAt(valueStart);
                // 第一个字符为"时为字符串类型的内容需要再移动一位
                if ('"' == ch) {
                    valueStart++;
                }
                break;
            }
        }
        return valueStart;
    }

    /**
     * Stops at ';', ',' or '}', at a '"' that ends the text, or at a '"' followed by ';' or ','.
     * In that last case, backslashes right before the quote are left outside the value.
     */
    protected int getValueEndIndex(StringBuilder msg, int valueEnd) {
        while (valueEnd != msg.length()) {
            char ch = msg.charAt(valueEnd);
            if ('"' == ch) {
                // 引号为最后一个字符时结束当前循环
                if (valueEnd + 1 == msg.length()) {
                    break;
                }
                // 如果是字符串直接处理。判断引号后面是否为;,如果不是继续执行
                char nextCh = msg.charAt(valueEnd + 1);
                if (';' == nextCh || ',' == nextCh) {
                    while (valueEnd > 0) {
                        char preCh = msg.charAt(valueEnd - 1);
                        if ('\\' != preCh) {
                            break;
                        } else {
                            valueEnd--;
                        }
                    }
                    break;
                }
            } else if (';' == ch || ',' == ch || '}' == ch) {
                break;
            }
            valueEnd++;
        }
        return valueEnd;
    }

    /* 脱敏算法 */

    /**
     * 左侧保留约三分之一，其后约三分之一替换为*，其余保留
     *
     * @param str
     * @return
     */
    protected String desensitizeString(String str) {

        if (!StringUtils.hasText(str)) {
            return "";
        }
        // For "abcdefgh" (8 chars) the left part is 2 and the masked part is (8-2)/2 = 3, so the
        // result is "ab***fgh", the same length as the input.
        int leftLength = str.length() / 3;
        int desensitizeLength = (str.length() - leftLength) / 2;
        StringBuilder sb = new StringBuilder(str.substring(0, leftLength));
        for (int i = 0; i < desensitizeLength; i++) {
            sb.append('*');
        }
        sb.append(str.substring(leftLength + desensitizeLength));
        return sb.toString();
    }
}
