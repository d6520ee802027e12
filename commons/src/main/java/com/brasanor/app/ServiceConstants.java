package com.brasanor.app;

/**
 * 〈服务常量〉<br>
 */
public interface ServiceConstants {
}
