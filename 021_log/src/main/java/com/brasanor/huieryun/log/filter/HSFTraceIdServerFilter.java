/*
 * Server-side HSF filter that puts a request identifier into the SLF4J MDC before each call, so
 * log lines carry it, and clears it on the response. The EagleEye trace id is preferred and is
 * stored under both keys. When it is empty, a fresh id from RequestId is stored under
 * yes.req.requestId only.
 */
package com.brasanor.huieryun.log.filter;

import com.brasanor.huieryun.log.LoggerFactory;
import com.brasanor.huieryun.log.RequestId;
import com.taobao.eagleeye.EagleEye;
import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.invocation.InvocationHandler;
import com.taobao.hsf.invocation.RPCResult;
import com.taobao.hsf.invocation.filter.RPCFilter;
import com.taobao.hsf.util.concurrent.ListenableFuture;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.MDC;

public class HSFTraceIdServerFilter implements RPCFilter  {
    
    private final static Logger logger = LoggerFactory.getLogger(HSFTraceIdServerFilter.class);
    private String traceId = null;
    
	@Override
    public ListenableFuture<RPCResult> invoke(InvocationHandler invocationHandler,
    		Invocation invocation) throws Throwable {

        
    	// 获取eagleEye生成的全局tracrId
		String traceId = EagleEye.getTraceId();
        if (StringUtils.isNotEmpty(traceId)) {
            MDC.put("traceId", traceId); // 放在MDC中用于输出日志
            MDC.put("yes.req.requestId", traceId);
        } else {
            String requestId = RequestId.createReqId();
            MDC.put("yes.req.requestId", requestId);
        }
        return invocationHandler.invoke(invocation);
    }

    @Override
    public void onResponse(Invocation invocation, RPCResult rpcResult) {

    	String traceId = EagleEye.getTraceId();
    	// traceId is removed only when EagleEye still reports one, matching the condition under
    	// which it was put. yes.req.requestId is cleared every time because invoke always sets it.
    	if(StringUtils.isNotEmpty(traceId)){
    		MDC.remove("traceId");
    	}

        MDC.remove("yes.req.requestId");
    }

}
