/*
 * A Logback message converter that masks the values following sensitive keys in each formatted log
 * message. convert calls invokeMsg, which finds every occurrence of each key, locates the value
 * after the next ':' or '=' and replaces it with a partly starred copy. The key list comes from
 * getSensitiveDataKeys, which is empty here, so messages pass through unchanged unless a subclass
 * supplies keys. If masking throws, the unmasked message is returned.
 */
package com.brasanor.huieryun.log.converter;

import ch.qos.logback.classic.pattern.MessageConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志脱敏转换器
 */
public class SensitiveDataConverter extends MessageConverter {
	private static Logger logger = LoggerFactory.getLogger(SensitiveDataConverter.class);
	/**
	 * Static switch read by convert. It starts as true and no code here changes it.
	 */
	private static Boolean converterCanRun = true;

	/**
	 * 需要脱敏的字段
	 *
	 * @return
	 */
	protected List<String> getSensitiveDataKeys() {
		return Lists.newArrayList();
	}

	/**
	 * 转换日志信息
	 */
	@Override
	public String convert(ILoggingEvent event) {
		String oriLogMsg = event.getFormattedMessage();
		if (converterCanRun) {
			try {
				String processLogMsg = invokeMsg(oriLogMsg);
				return processLogMsg;
			} catch (Exception e) {
				logger.error("脱敏异常,默认返回未脱敏的日志信息。异常原因 {}", e.getMessage());
				return oriLogMsg;
			}
		}
		return oriLogMsg;
	}

	/**
	 * 对日志中各敏感字段的值进行脱敏
	 */
	public String invokeMsg(final String oriMsg) {
		String tempMsg = oriMsg;
		int index = -1;
		int valueStart = -1;
		int valueEnd = -1;
		String subStr;
		List<String> sensitiveDataKeys = getSensitiveDataKeys();
		if (CollectionUtils.isNotEmpty(sensitiveDataKeys)) {
			for (String key : sensitiveDataKeys) {
				index = -1;
				do {
					// Searching from index + 1 in the already-masked text finds each next
					// occurrence of the key, including inside longer words, e.g. key "phone" also
					// matches "mobilephone".
					index = tempMsg.indexOf(key, index + 1);
					if (index != -1) {
						// For a message like {"phone":"13812345678",...}, the start lands on the 1
						// after :" and the end on the quote before the comma, so only the digits
						// are replaced.
						valueStart = getValueStartIndex(tempMsg, index + key.length());

						valueEnd = getValuEndEIndex(tempMsg, valueStart);

						subStr = tempMsg.substring(valueStart, valueEnd);

						subStr = desensitizeString(subStr);
						tempMsg = tempMsg.substring(0, valueStart) + subStr + tempMsg.substring(valueEnd);
					}
				} while (index != -1);
			}
		}
		return tempMsg;
	}

	private int getValueStartIndex(String msg, int valueStart) {
		while (valueStart < msg.length()) {
			char ch = msg.charAt(valueStart);
			// The first ':' or '=' after the key ends the search. If the separator is the
			// message's last character, the following charAt throws, and convert then returns the
			// original message.
			if (':' == ch || '=' == ch) {
				valueStart++;
				// 跳过分隔符后，valueStart为需要脱敏的内容起始
				ch = msg.charAt(valueStart);
				// 第一个字符为"时为字符串类型的内容需要再移动一位
				if ('"' == ch) {
					valueStart++;
				}
				break;
			}
			valueStart++;
		}
		return valueStart;
	}

	private int getValuEndEIndex(String msg, int valueEnd) {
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
	private static String desensitizeString(String str) {

		if (StringUtils.isBlank(str)) {
			return "";
		}
		// For "13812345678" (11 chars) the parts are left 3, masked 4 and right 4, which gives
		// "138****5678". With one or two characters the left part is empty, e.g. "ab" becomes
		// "*b".
		int leftLength = str.length() / 3;
		int desensitizeLength = (str.length() - leftLength) / 2;
		int rigthLength = str.length() - desensitizeLength - leftLength;
		return StringUtils.left(str, leftLength)
				.concat(StringUtils.removeStart(StringUtils.leftPad(StringUtils.right(str, rigthLength),
						StringUtils.length(str), "*"), Strings.padStart("", leftLength, '*')));
	}
}
