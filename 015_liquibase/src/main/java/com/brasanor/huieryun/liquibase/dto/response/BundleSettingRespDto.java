/*
 * Bundle settings response with empty nested Setting, Option and DepdSetting types.
 */
package com.brasanor.huieryun.liquibase.dto.response;

/**
 * 〈功能包设置〉<br>
 */
public class BundleSettingRespDto {

    public static class Setting {
    }

    public static class Option {
    }

    public static class DepdSetting {
    }
}
