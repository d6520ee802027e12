/*
 * Turns a login channel code into a cache lifetime in seconds, reading the configured value from
 * VariableConstants and writing a default back there when it is missing or rejected. Unknown or
 * null channels get 864000 seconds (10 days).
 */
package com.brasanor.huieryun.identity.util;

import com.brasanor.huieryun.identity.constant.VariableConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityCommUtil {
    private static Logger logger = LoggerFactory.getLogger(IdentityCommUtil.class);

    /**
     * 根据登录渠道获取缓存的有效期
     * @param trench String 登录渠道：wx、app、pc
     * @return int 缓存有效期时间(单位秒)
     */
    public static int getCacheValidityTime(String trench) {
        Long time = 864000L; // 10天
        if ("wx".equals(trench)) {
            time = VariableConstants.CACHE_VALIDITY_TIME_WX;
            // For wx and app, null or anything under 1800 seconds is replaced and stored back, so
            // a configured 600 becomes 864000 for this and every later call.
            if (time == null || time < 1800L) {
                time = Long.valueOf(864000L); // 10天
                VariableConstants.CACHE_VALIDITY_TIME_WX = time;
            }
        } else if ("app".equals(trench)) {
            time = VariableConstants.CACHE_VALIDITY_TIME_APP;
            if (time == null || time < 1800L) {
                time = Long.valueOf(2592000L); // 30天
                VariableConstants.CACHE_VALIDITY_TIME_APP = time;
            }
        } else if ("pc".equals(trench)) {
            time = VariableConstants.CACHE_VALIDITY_TIME_PC;
            // Only null is replaced for pc, so a configured 600 is returned unchanged.
            if (time == null) {
                time = Long.valueOf(1800L);  // 0.5小时
                VariableConstants.CACHE_VALIDITY_TIME_PC = time;
            }
        }
        // Goes through the decimal string, so a value above Integer.MAX_VALUE throws
        // NumberFormatException instead of wrapping.
        return Integer.valueOf(String.valueOf(time));
    }
}
