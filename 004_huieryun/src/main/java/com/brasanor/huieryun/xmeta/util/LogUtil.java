/*
 * Static facade over one SLF4J logger; each method passes its message and arguments or throwable
 * straight to that logger.
 */
package com.brasanor.huieryun.xmeta.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * xmeta插件日志，消息中可用{}占位
 */
public final class LogUtil {

    /**
     * Uses a single logger named xmeta, so all of this plugin's output can be filtered by that one
     * name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("xmeta");

    public static boolean isDebugEnabled() {
        return LOGGER.isDebugEnabled();
    }

    public static void debug(String msg, Object... args) {
        LOGGER.debug(msg, args);
    }

    public static void info(String msg, Object... args) {
        LOGGER.info(msg, args);
    }

    /**
     * warn has no varargs overload, so callers must format warning text themselves.
     */
    public static void warn(String msg) {
        LOGGER.warn(msg);
    }

    public static void warn(String msg, Throwable e) {
        LOGGER.warn(msg, e);
    }

    public static void error(String msg, Object... args) {
        LOGGER.error(msg, args);
    }

    /**
     * When the second argument is a Throwable, Java picks this overload over the varargs one, so
     * the stack trace is logged.
     */
    public static void error(String msg, Throwable e) {
        LOGGER.error(msg, e);
    }

    public static void error(Throwable e) {
        // The exception's own message becomes the log text, even when that message is null.
        LOGGER.error(e.getMessage(), e);
    }
}
