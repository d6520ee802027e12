/*
 * Checked exception for scheduler setup failures, built from a message or a wrapped cause, so
 * callers must declare or handle it.
 */
package com.brasanor.huieryun.scheduler.exception;

/**
 * 调度器初始化异常
 */
public class SchedulerInitException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SchedulerInitException(String message)
    {
        super(message);
    }

    public SchedulerInitException(Throwable cause)
    {
        super(cause);
    }
}
