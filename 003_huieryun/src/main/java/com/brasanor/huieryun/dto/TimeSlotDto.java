/*
 * Serializable value type that declares only a serialVersionUID and no fields.
 */
package com.brasanor.huieryun.dto;

import java.io.Serializable;

/**
 * 时间段配置值，配置项ICubeParam&lt;TimeSlotDto&gt;的值类型
 */
public class TimeSlotDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
