package com.brasanor.vo;

import java.io.Serializable;

/**
 * 〈值对象基类〉<br>
 */
public class BaseVo implements Serializable {
    private static final long serialVersionUID = 1L;
}
