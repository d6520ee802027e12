/*
 * Unchecked exception for business failures while a job runs, carrying a message and optionally
 * the cause it wraps.
 */
package com.brasanor.huieryun.scheduler.exception;

/**
 * 作业执行时的业务异常
 */
public class RuntimeBusinessException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public RuntimeBusinessException(String message)
    {
        super(message);
    }

    public RuntimeBusinessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
