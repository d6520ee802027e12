package com.brasanor.huieryun.core.model;

/**
 * 〈当前应用〉<br>
 * 作为Bean注入请求上下文。
 */
public class Application {
}
