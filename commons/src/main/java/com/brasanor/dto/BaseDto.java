package com.brasanor.dto;

import java.io.Serializable;

/**
 * 〈数据传输对象基类〉<br>
 */
public class BaseDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
