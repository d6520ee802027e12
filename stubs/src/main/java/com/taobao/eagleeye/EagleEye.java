/*
 * Stand-in for Alibaba's com.taobao.eagleeye.EagleEye (EagleEye tracing, not public): the trace context of the
 * current thread. getTraceId is what 021's HSFTraceIdServerFilter calls; startTrace/endTrace are the EagleEye calls
 * with which the RPC runtime opens and closes a trace on the thread that serves a call.
 */
package com.taobao.eagleeye;

public final class EagleEye {

    private static final ThreadLocal<String> TRACE_ID = new ThreadLocal<>();

    private EagleEye() {
    }

    /** 当前线程的全局traceId，没有开启trace时为null */
    public static String getTraceId() {
        return TRACE_ID.get();
    }

    public static void startTrace(String traceId) {
        TRACE_ID.set(traceId);
    }

    public static void endTrace() {
        TRACE_ID.remove();
    }
}
