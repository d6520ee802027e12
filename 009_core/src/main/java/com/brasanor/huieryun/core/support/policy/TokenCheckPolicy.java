package com.brasanor.huieryun.core.support.policy;

import javax.servlet.http.HttpServletRequest;

/**
 * 〈请求令牌检查策略〉<br>
 */
public interface TokenCheckPolicy {
    /**
     * 令牌通过检查时返回true
     */
    boolean accept(HttpServletRequest request);
}
