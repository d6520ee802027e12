/*
 * Unchecked exception that carries an error code next to its message; the code is fixed at
 * construction.
 */
package com.brasanor.exceptions;

/**
 * 〈带错误码的业务异常〉<br>
 */
public class BizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String code;

    public BizException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
