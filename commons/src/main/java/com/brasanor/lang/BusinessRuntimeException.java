/*
 * Unchecked business exception built from a message, a message with a cause, or a numeric code
 * with a cause.
 */
package com.brasanor.lang;

/**
 * 〈业务运行时异常〉<br>
 */
public class BusinessRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BusinessRuntimeException(String message) {
        super(message);
    }

    public BusinessRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessRuntimeException(int code, Throwable cause) {
        // The code becomes the message text, e.g. 500 gives the message "500".
        super(String.valueOf(code), cause);
    }
}
