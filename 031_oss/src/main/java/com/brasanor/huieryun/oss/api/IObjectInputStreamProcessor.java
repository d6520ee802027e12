/*
 * Callback that receives an object's content as an input stream.
 */
package com.brasanor.huieryun.oss.api;

import java.io.InputStream;

/**
 * 读取对象内容的处理器，流由调用方关闭
 */
@FunctionalInterface
public interface IObjectInputStreamProcessor {
    void process(InputStream inputStream) throws Exception;
}
