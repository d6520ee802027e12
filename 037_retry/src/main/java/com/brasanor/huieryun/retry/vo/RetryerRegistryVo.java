/*
 * Retry settings bound from configuration: two wait durations written as text such as "500ms" or
 * "3s", a maximum attempt count and an enable flag. The setters ignore blank input, so the earlier
 * value stays, and they throw on text that the shared pattern rejects. The Long getters run the
 * stored text through the same pattern and a unit table to get milliseconds. A field never set
 * stays null, and its getter gives 0.
 */
package com.brasanor.huieryun.retry.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@ApiModel(description = "重试配置")
public class RetryerRegistryVo implements Serializable {

    /**
     * The whole string must be digits plus at most one unit, so "10" matches with no unit and "10
     * s" does not.
     */
    private static final Pattern PATTERN_TIME = Pattern.compile("^(\\d+)(ms|s|m|h|d)?$");

    private static final long serialVersionUID = 9033077237479873974L;

    @ApiModelProperty(value = "初次或者固定重试等待时长，格式为：1ms / 1s / 1m / 1h / 1d,时间单位支持：ms、s、m、h、d，分别表示秒、分、时、天")
    private String initialSleepTime;

    @ApiModelProperty(value = "二次重试等待增加时长，格式为：1ms / 1s / 1m / 1h / 1d,时间单位支持：ms、s、m、h、d，分别表示秒、分、时、天")
    private String incrementSleepTime;

    @ApiModelProperty(value = "最大重试次数")
    private int attemptNumber;

    @ApiModelProperty(value = "是否开启重试")
    private boolean retryEnable;

    public String getInitialSleepTime() {

        return initialSleepTime;
    }

    /**
     * @Description 重试等待时间 重试首次间隔（毫秒）
     */
    public long getInitialSleepTimeLong() {
        return convertStringTimeToLong(initialSleepTime);
    }


    /**
     * @param timeStr
     * @Description 将xx毫秒、xx秒、xx分钟、xx小时、xx天 格式的等待时间转换Long时间毫秒
     */
    private long convertStringTimeToLong(String timeStr) {

        // A blank or unmatched value becomes 0 ms, meaning no wait.
        if (StringUtils.isBlank(timeStr)) {
            return 0L;
        }

        Matcher m = PATTERN_TIME.matcher(timeStr);

        if (!m.find()) {
            return 0L;
        }
        // A digit run too long for a long makes Long.valueOf throw NumberFormatException.
        long time = Long.valueOf(m.group(1));

        // Example: "2m" gives 2 * 60000 = 120000 ms; "5" has no unit, so group 2 is null and it
        // gives 5 * 1000 = 5000 ms.
        return time * getTimeLevel(m.group(2));

    }

    private long getTimeLevel(String timeUnit) {

        if (null != timeUnit) {
            switch (timeUnit) {
                case "ms":
                    return 1;
                case "s":
                    return 1000;
                case "m":
                    return 1000 * 60;
                case "h":
                    return 1000 * 60 * 60;
                case "d":
                    // 86,400,000 fits in an int, so this product does not overflow before it is
                    // widened to long.
                    return 1000 * 60 * 60 * 24;
            }
        }

        // A missing unit is read as seconds.
        return 1000;
    }

    public void setInitialSleepTime(String initialSleepTime) {
        // A blank value returns early, so configuration cannot clear a value that was already set.
        if (StringUtils.isBlank(initialSleepTime)) {
            return;
        }
        Matcher m = PATTERN_TIME.matcher(initialSleepTime);
        if (!m.find()) {
            throw new IllegalArgumentException("初次或者固定重试等待时长格式不正确！");
        }

        this.initialSleepTime = initialSleepTime;
    }

    public String getIncrementSleepTime() {
        return incrementSleepTime;
    }

    public long getIncrementSleepTimeLong() {
        return convertStringTimeToLong(incrementSleepTime);
    }

    public void setIncrementSleepTime(String incrementSleepTime) {

        if (StringUtils.isBlank(incrementSleepTime)) {
            return;
        }

        Matcher m = PATTERN_TIME.matcher(incrementSleepTime);
        if (!m.find()) {
            throw new IllegalArgumentException("二次重试等待增加时长格式不正确！");
        }

        this.incrementSleepTime = incrementSleepTime;
    }

    public int getAttemptNumber() {
        return attemptNumber;
    }

    public void setAttemptNumber(int attemptNumber) {
        this.attemptNumber = attemptNumber;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }

    public void setRetryEnable(boolean retryEnable) {
        this.retryEnable = retryEnable;
    }
}
