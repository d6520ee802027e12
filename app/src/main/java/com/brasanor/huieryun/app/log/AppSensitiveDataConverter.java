/*
 * Masking converter whose list of keys to mask is just the options written after the conversion
 * word in the log pattern.
 */
package com.brasanor.huieryun.app.log;

import com.brasanor.huieryun.log.converter.SensitiveDataConverter;

import java.util.List;

/**
 * 日志脱敏转换规则：需要脱敏的字段取自日志配置中的选项，如 %sensitiveMsg{password,mobile}
 */
public class AppSensitiveDataConverter extends SensitiveDataConverter {

    @Override
    protected List<String> getSensitiveDataKeys() {
        return getOptionList();
    }
}
